/*
 * Holds one key and one value string, both empty by default.
 */
package unnamed;

final class StringPair {

    String key = "";
    String value = "";

    public StringPair(LoginManager manager, String key, String value) {
        this.key = key;
        this.value = value;
    }
}
