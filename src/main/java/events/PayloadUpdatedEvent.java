package events;

/**
 * Posted on the event bus when a new payload has arrived from the API.
 */
public class PayloadUpdatedEvent {
}
