package n4;

import de.greenrobot.event.EventBus;

/**
 * Stand-in for the library's event bus: hands on to EventBus's default bus.
 */
public class c_2 {
    private static final c_2 DEFAULT = new c_2();

    public static c_2 c() {
        return DEFAULT;
    }

    public void j(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }
}
