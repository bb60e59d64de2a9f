package ams.gelato.client.pal.implementation;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds a printer: the paired devices whose address the handler allows, else those a discovery
 * finds. One device is printed to at once; among several the user chooses; none (or cancel) gives
 * print(null).
 */
final class DeviceSearch extends BroadcastReceiver {

    private final BluetoothAdapter adapter;
    private final PrintJobHandler handler;
    private final List<BluetoothDevice> found = new ArrayList<BluetoothDevice>();

    DeviceSearch(final BluetoothAdapter adapter, final PrintJobHandler handler) {
        this.adapter = adapter;
        this.handler = handler;
    }

    final void start() {
        for (BluetoothDevice d : adapter.getBondedDevices())
            add(d);
        if (!found.isEmpty()) {
            choose();
            return;
        }
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        PlatformFactory.instance.getContext().registerReceiver(this, filter);
        if (!adapter.startDiscovery()) {
            PlatformFactory.instance.getContext().unregisterReceiver(this);
            handler.print(null);
        }
    }

    private void add(final BluetoothDevice d) {
        if (d != null && !found.contains(d) && handler.isAddressAllowed(d.getAddress()))
            found.add(d);
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
            add((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        } else {
            context.unregisterReceiver(this);
            choose();
        }
    }

    private void choose() {
        if (found.size() <= 1) {
            handler.print(found.isEmpty() ? null : found.get(0).getAddress());
            return;
        }
        final Activity a = PlatformFactory.instance.getActivity();
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String[] names = new String[found.size()];
                for (int i = 0; i < names.length; i++) {
                    String name = found.get(i).getName();
                    names[i] = (name == null ? "" : name + " ") + found.get(i).getAddress();
                }
                new AlertDialog.Builder(a).setTitle("Choose a printer")
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                handler.print(found.get(which).getAddress());
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                handler.print(null);
                            }
                        }).show();
            }
        });
    }
}
