package unnamed;

public interface Callback4 {
    void handle(Payload payload);
}
