// Stand-in for the phone's platform API (JSR-179 location).
package javax.microedition.location;

public class Location {
    private final Coordinates coordinates;

    Location(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public Coordinates getQualifiedCoordinates() {
        return coordinates;
    }
}
