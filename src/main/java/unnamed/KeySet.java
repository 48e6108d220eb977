/*
 * Holds an ordered array of Permission objects, built either from name strings, each wrapped in a
 * new Permission, or directly from an existing array, and maps them back to their names in the
 * same order.
 */
package unnamed;

public class KeySet {
    public Permission[] items;

    public KeySet(String[] keys) {
        this.items = new Permission[keys.length];
        for (int i = 0; i < keys.length; i++) {
            this.items[i] = new Permission(keys[i]);
        }
    }

    public KeySet(Permission[] items) {
        // Stores the passed array itself, so later changes to that array show through items and
        // getNames.
        this.items = items;
    }

    public static KeySet of(Permission... keys) {
        return new KeySet(keys);
    }

    public static KeySet ofNames(String... keys) {
        return new KeySet(keys);
    }

    public Permission[] getItems() {
        return items;
    }

    public String[] getNames() {
        String[] names = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            names[i] = items[i].name;
        }
        return names;
    }
}
