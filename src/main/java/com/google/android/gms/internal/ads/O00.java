package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import n1.t_2;

import org.json.JSONArray;

/**
 * Gathers per-adapter futures for an ad unit and format and combines them with a signals bundle.
 */
public final class O00 implements o10 {
    final String i;
    private final PW c;
    private final Context d;
    private final ui0 a;
    private final LW f;
    private final UL g;
    private final hO h;
    private final u60 e;
    private final ScheduledExecutorService b;

    /**
     * Returns null when there are no extras at all, not only when the adapter has no entry.
     */
    private final Bundle f(String adapter) {
        Bundle extras = this.e.d.y;

        if (extras != null)
            return extras.getBundle(adapter);

        return null;
    }

    /**
     * Wraps creation and invocation of one adapter in a future that has a timeout and a fallback.
     */
    private final ai0 g(final String adapter,
                        final List configs, final Bundle extras,
                        final boolean useSignals,
                        final boolean useFactory) {
        ai0 future = ai0.C(ki0.k(() -> {
            ol adapterInstance;
            xq settableFuture = new xq();

            // The factory path is used only when the C1 flag is off; otherwise the adapter is
            // created through g.
            if (useFactory &&
                    !(Boolean) o1.y_2.c().a(ie.C1)) {
               O00.this.f.b(adapter);
               adapterInstance = O00.this.f.a(adapter);
            } else try {
                adapterInstance =  g.b(adapter);
            } catch (RemoteException e) {
                fq.e("Couldn't create RTB adapter : ", e);
                adapterInstance = null;
            }

            if (adapterInstance == null) {
                if (!(Boolean) o1.y_2.c().
                        a(ie.s1)) {
                    // When s1 is off and no adapter exists, this throws a NullPointerException,
                    // which the Throwable fallback below catches.
                    throw null;
                }

                SW.X5(adapter, settableFuture);
            } else {
                final SW task = new SW(adapter,
                        adapterInstance, settableFuture,
                        t_2.b().c());

                // With x1 on, timeout comes from scheduling task.c after q1 ms; otherwise a
                // future-level timeout is added below, so exactly one applies.
                if ((Boolean) o1.y_2.c().
                        a(ie.x1)) {
                    b.schedule((Runnable) task::c, (Long)
                            o1.y_2.c().
                                    a(ie.q1), TimeUnit.MILLISECONDS);
                }

                if (useSignals) {
                    // With E1 on, the adapter call moves onto executor a and its RemoteException
                    // fails the future instead of escaping.
                    if ((Boolean) o1.y_2.c().
                            a(ie.E1)) {
                        final ol finalAdapter = adapterInstance;
                        a.e(() -> {
                            try {
                                h(finalAdapter, extras, configs, task);
                            } catch (RemoteException e) {
                                settableFuture.e(e);
                            }
                        });
                    } else {
                        h(adapterInstance, extras, configs, task);
                    }
                }
                else task.f();
            }

            return settableFuture;
        }, a));

        if (!(Boolean) o1.y_2.c().a(ie.x1))
            future = (ai0) ki0.o(future,
                    ((Long) o1.y_2.c().a(
                            ie.q1)).longValue(),
                    TimeUnit.MILLISECONDS, this.b);

        // Any failure, including timeout, is replaced by the result of M00 for this adapter.
        return (ai0) ki0.e(future, Throwable.class,
                new M00(adapter), this.a);
    }

    /**
     * Only the first entry of configs is passed, so configs must not be empty.
     */
    private final void h(ol adapter, Bundle extras, List configs, SW task) throws RemoteException {
        R1.a_2 context = R1.b_2.p2(this.d);
        adapter.i2(context, this.i, extras, (Bundle)configs.get(0), this.e.e, task);
    }

    /**
     * Each config contributes exactly one future using its own singleton config list.
     */
    private final void i(List futures, Map configs) {
        Iterator itr = configs.entrySet().iterator();

        while(itr.hasNext()) {
            Map.Entry config = (Map.Entry) itr.next();
            TW adapterConfig = (TW) config.getValue();
            Bundle adapterExtras = this.f(adapterConfig.a);
            futures.add(this.g(adapterConfig.a, Collections
                    .singletonList(adapterConfig.e), adapterExtras,
                    adapterConfig.b, adapterConfig.c));
        }
    }

    @Override
    public final int a() {
        return 32;
    }

    @Override
    public final N2.d_2 b() {

        // With q set, a host missing from the comma-separated D1 list gets an empty JSON array and
        // empty bundle immediately.
        if (this.e.q) {
            String host = w1.y_2.a(
                    w1.y_2.b(this.e.d));
            List whitelist = Arrays.asList(((String)o1.y_2
                    .c().a(ie.D1)).split(","));

            if (!whitelist.contains(host)) {
                return ki0.
                        h(new Q00(new JSONArray().toString(), new Bundle()));
            }
        }

        return ki0.k(() -> {
            // Format is lowercased with Locale.ROOT only when ea is on, so lookup is locale
            // independent.
            String adFormat = (Boolean) o1.y_2.c().
                    a(ie.ea) ?
                    O00.this.e.f.toLowerCase(Locale.ROOT) :
                    O00.this.e.f;

            Bundle signalsBundle = (Boolean) o1.y_2.c().
                    a(ie.B1) ?
                    O00.this.h.a() : new Bundle();

            List futures = new ArrayList();
            Map configs;

            // With K1 off, both the per-format map and c.c() contribute; with K1 on, only c.a
            // does.
            if (!(Boolean) o1.y_2.c().
                    a(ie.K1)) {
                Iterator service = ((Of0) O00.this.c
                        .b(O00.this.i, adFormat))
                        .
                        entrySet().iterator();

                while(service.hasNext()) {
                    Map.Entry entry = (Map.Entry) service.next();
                    String adapterName = (String) entry.getKey();
                    futures.add(g(adapterName,
                            (List) entry.getValue(),
                            f(adapterName), true, true));
                }

                configs = O00.this.c.c();
            } else {
                configs = O00.this.c
                        .a(O00.this.i, adFormat);
            }

            O00.this.i(futures, configs);
            // J00 receives the futures only after all of them complete.
            return ki0.b(futures).a(new J00(futures,
                    signalsBundle), O00.this.a);
        }, this.a);
    }

    O00(ui0 executor, ScheduledExecutorService scheduler,
                       String adUnit, PW configStore,
                       Context context, u60 requestInfo,
                       LW adapterFactory, UL adapterCreator,
                       hO bundleProvider) {
        this.a = executor;
        this.b = scheduler;
        this.i = adUnit;
        this.c = configStore;
        this.d = context;
        this.e = requestInfo;
        this.f = adapterFactory;
        this.g = adapterCreator;
        this.h = bundleProvider;
    }
}
