/*
 * Binds to a remote timer service found by action and package, keeps its proxy in a static field,
 * and forwards calls to it. init must run first. Until the connection callback arrives, or after a
 * disconnect, calls return -2. A RemoteException during a call returns -1.
 */
package com.talvetix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

public class aidlCall {
    private static final String ROOM_SERVICE_ACTION = "com.timer.aidl.service";
    private static timerAidl mTA;

    public static void init(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(ROOM_SERVICE_ACTION);
            intent.setPackage("com.example.guaguatimer");
            // BIND_AUTO_CREATE starts the service if needed, but the proxy arrives later through
            // the callback, so a call made right after init still returns -2.
            context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {
            System.out.println("------------初始化定时任务错误....");
        }
    }

    private static ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mTA = timerAidl.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the proxy makes later calls fall back to -2.
            mTA = null;
        }
    };

    public static int testAdd(int num1, int num2) {
        // Reading the field once means a disconnect between the null check and the call cannot
        // null the reference being used.
        timerAidl ta = mTA;
        if (ta != null) {
            try {
                // A genuine result of -1 or -2 cannot be told apart from the error codes.
                return ta.add(num1, num2);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            return -2;
        }
    }

    public static int getStartTime() {
        timerAidl ta = mTA;
        if (ta != null) {
            try {
                return ta.getStartServiceTime();
            } catch (RemoteException e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            return -2;
        }
    }
}
