package unnamed;

/**
 * Posted when the "all files transferred" action is reported; it is the transfer success that
 * the main page shows.
 */
public class ActionEvent extends TransferSuccessEvent {
}
