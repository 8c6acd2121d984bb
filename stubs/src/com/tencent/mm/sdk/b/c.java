// Stand-in so that com.tencent.mm.sdk.b.d compiles: a plain map with a containsKey under the name d uses.
package com.tencent.mm.sdk.b;

import java.util.HashMap;

public final class c extends HashMap<String, String> {
    public final boolean a(String key) {
        return containsKey(key);
    }
}
