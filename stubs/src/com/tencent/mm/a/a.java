// Stand-in so that com.tencent.mm.sdk.b.d compiles. It decodes nothing.
package com.tencent.mm.a;

public final class a {
    public final String a(String encoded) {
        throw new UnsupportedOperationException("stand-in: decodes nothing");
    }
}
