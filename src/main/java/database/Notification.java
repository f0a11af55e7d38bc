package database;

/**
 * One entry of the server's notification list.
 */
public class Notification {

    /**
     * All fields are set once by the constructor and there are no setters, so an entry never
     * changes after it is built.
     */
    private String id;
    private String title;
    private String url;
    private String genre;
    private String date;
    private String color;

    public Notification(String id, String title, String url, String genre, String date, String color) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.genre = genre;
        this.date = date;
        this.color = color;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The deep link the entry opens; may be empty.
     */
    public String getUrl() {
        return url;
    }

    /**
     * The content type label.
     */
    public String getGenre() {
        return genre;
    }

    public String getDate() {
        return date;
    }

    /**
     * The row colour, as Color.parseColor takes it.
     */
    public String getColor() {
        return color;
    }
}
