package unnamed;

/** The network adapter that the platform hands out; the same type as StatusEvent. */
public interface NetworkAdapter extends StatusEvent
{
}
