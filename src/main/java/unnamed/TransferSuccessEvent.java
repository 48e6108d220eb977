package unnamed;

/**
 * Every upgrade file has reached the meter and been confirmed by it.
 */
public class TransferSuccessEvent {
}
