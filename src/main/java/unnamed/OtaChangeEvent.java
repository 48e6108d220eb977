package unnamed;

/**
 * Posted when the meter's OTA connection changes; the connect guide updates on it.
 */
public class OtaChangeEvent {
}
