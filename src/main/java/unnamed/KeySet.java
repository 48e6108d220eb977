package unnamed;

public class KeySet {
    public rh[] items;

    public KeySet(String[] keys) {
        this.items = new rh[keys.length];
        for (int i = 0; i < keys.length; i++) {
            this.items[i] = rh.a(keys[i]);
        }
    }

    public KeySet(rh[] items) {
        this.items = items;
    }

    public static KeySet of(rh... keys) {
        return new KeySet(keys);
    }

    public static KeySet ofNames(String... keys) {
        return new KeySet(keys);
    }

    public rh[] getItems() {
        return items;
    }

    public String[] getNames() {
        String[] names = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            names[i] = items[i].b;
        }
        return names;
    }
}
