// Stand-in for the cmp.Encode.Base64 decoder that the parsers import; no registry serves that
// library. It hands on to java.util.Base64, whose MIME decoder skips characters outside the
// Base64 alphabet.
package cmp.Encode;

public class Base64
{
    public static byte[] decode(String encoded)
    {
        return java.util.Base64.getMimeDecoder().decode(encoded);
    }
}
