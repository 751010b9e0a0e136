package unnamed;

/**
 * A yes/no condition read on demand (SettingsToggleListener answers it per selector).
 */
public interface ToggleState {
    boolean isEnabled();
}
