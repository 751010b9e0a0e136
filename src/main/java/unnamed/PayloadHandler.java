/*
 * Single-method callback interface that receives a Payload to handle.
 */
package unnamed;

public interface PayloadHandler {
    void handle(Payload payload);
}
