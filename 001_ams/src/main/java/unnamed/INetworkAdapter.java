package unnamed;

/** The network adapter that NetworkAdapterBase implements; the same type as NetworkAdapter/StatusEvent. */
public interface INetworkAdapter extends NetworkAdapter
{
}
