/*
 * Groups a name with its option strings and matching image cells; the ImageLoader argument is
 * accepted but not stored.
 */
package unnamed;

final class NamedOptions {
    String name;
    String[] options;
    ImageCell[] items;

    public NamedOptions(ImageLoader imageLoader, String name, String[] options, ImageCell[] items) {
        this.name = name;
        this.options = options;
        this.items = items;
    }

}
