package bravilia;

/**
 * One property (house) offered by the registration autocomplete: its id and the name shown.
 */
public class Property {

    private String id;
    private String name;

    /**
     * Both values are stored as given, null included. Nothing is checked.
     */
    public Property(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
