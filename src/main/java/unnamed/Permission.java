package unnamed;

/**
 * One runtime permission, by its manifest name.
 */
public class Permission {

    public String name;

    public Permission(String name) {
        this.name = name;
    }
}
