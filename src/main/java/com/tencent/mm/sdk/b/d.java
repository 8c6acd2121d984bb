/*
 * Resolves strings starting with "!": others pass through, one for which F.a is true comes from
 * F.get, else the counted part after "!" goes to E.a, the suffix is appended and the result put
 * into F. Exceptions yield the input prefixed "[td]".
 */
package com.tencent.mm.sdk.b;

public final class d
{
  private com.tencent.mm.a.a E;
  private c F;
  
  public final String i(String paramString)
  {
    String str1;
    try
    {
      if (!paramString.startsWith("!")) {
        return paramString;
      }
      if (this.F.a(paramString)) {
        return (String)this.F.get(paramString);
      }
      str1 = paramString.substring(1);
    }
    catch (Exception localException1)
    {
      return "[td]" + paramString;
    }
    try
    {
      // format: "<length>@<encoded part of that length><plain suffix>"
      String[] arrayOfString = str1.split("@");
      if (arrayOfString.length > 1)
      {
        String str2 = arrayOfString[0];
        int i = Integer.valueOf(str2).intValue();
        // For "!3@abcxyz", str3 is "abc" and str4 "xyz"; text without "@" returns without its "!",
        // unstored.
        String str3 = str1.substring(str2.length() + 1, str2.length() + 1 + i);
        String str4 = str1.substring(str2.length() + 1 + i);
        String str5 = this.E.a(str3) + str4;
        this.F.put(paramString, str5);
        return str5;
      }
      return str1;
    }
    catch (Exception localException2)
    {
      return "[td]" + str1;
    }
  }
}
