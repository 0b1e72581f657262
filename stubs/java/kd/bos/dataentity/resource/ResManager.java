/* Stand-in for the host framework's resource manager: there are no translations, so the text is returned as given. */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String id, String module, Object... args) {
        return text;
    }
}
