package unnamed;

/**
 * Thrown by JsonParser when a handler asks to stop parsing; parse catches it and reports success.
 */
public class JsonCancelException extends RuntimeException
{
}
