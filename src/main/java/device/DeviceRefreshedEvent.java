package device;

/**
 * Posted on the event bus when the payload's device has come back from the API with new roles.
 */
public class DeviceRefreshedEvent {
}
