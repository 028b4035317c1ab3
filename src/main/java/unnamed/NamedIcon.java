/*
 * Groups a name, a text and an ImageCell; the loader argument is not stored.
 */
package unnamed;

final class NamedIcon {
   String name;
   String text;
   ImageCell icon;

   public NamedIcon(ImageLoader loader, String name, String text, ImageCell icon) {
      this.name = name;
      this.text = text;
      this.icon = icon;
   }
}
