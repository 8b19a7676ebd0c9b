/*
 * Collects signals from several adapters for one ad unit and ad format, and returns a future that
 * J00 builds from the results. When requestInfo.q is set, b() first checks a host taken from
 * requestInfo.d against the comma-separated ie.D1 list, and returns an empty JSON array at once if
 * the host is not listed. Otherwise, on executor, it reads adapter configs from configStore,
 * starts one adapterFuture per adapter and hands them to ki0.b. Each adapterFuture builds the
 * adapter and asks it for signals through an SW task tied to a settable future. That future is
 * bounded by the ie.q1 timeout, and its Throwable failures are routed to M00(adapter).
 */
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

public final class O00 implements o10 {
    /**
     * The unit id used both for the configStore lookups and in every adapter's i2 call.
     */
    final String adUnit;
    private final PW configStore;
    private final Context context;
    private final ui0 executor;
    private final LW adapterFactory;
    private final UL adapterCreator;
    private final hO bundleProvider;
    private final u60 requestInfo;
    private final ScheduledExecutorService scheduler;

    /**
     * Returns the nested bundle stored under the adapter's name in requestInfo.d.y, or null if y
     * is absent; for example, adapter "X" gets y.getBundle("X").
     */
    private final Bundle adapterExtras(String adapter) {
        Bundle extras = this.requestInfo.d.y;

        if (extras != null)
            return extras.getBundle(adapter);

        return null;
    }

    /**
     * configs supplies only its first element, as the config bundle. useSignals picks between
     * collectSignals and task.f(), and useFactory allows the adapterFactory path.
     */
    private final ai0 adapterFuture(final String adapter,
                        final List configs, final Bundle extras,
                        final boolean useSignals,
                        final boolean useFactory) {
        ai0 future = ai0.C(ki0.k(() -> {
            ol adapterInstance;
            // The callable below returns this future, after handing it to either SW or SW.X5.
            xq settableFuture = new xq();

            // The factory path is used only when the C1 flag is off; otherwise the adapter is
            // created through adapterCreator.
            if (useFactory &&
                    !(Boolean) o1.y_2.c().a(ie.C1)) {
               O00.this.adapterFactory.b(adapter);
               adapterInstance = O00.this.adapterFactory.a(adapter);
            } else try {
                adapterInstance =  adapterCreator.b(adapter);
            } catch (RemoteException e) {
                fq.e("Couldn't create RTB adapter : ", e);
                adapterInstance = null;
            }

            // With no adapter instance and ie.s1 on, the settable future goes to SW.X5 along with
            // the adapter name.
            if (adapterInstance == null) {
                if (!(Boolean) o1.y_2.c().
                        a(ie.s1)) {
                    throw null;
                }

                SW.X5(adapter, settableFuture);
            } else {
                final SW task = new SW(adapter,
                        adapterInstance, settableFuture,
                        t_2.b().c());

                // The two timeouts exclude each other. With ie.x1 on, task.c runs on scheduler
                // after ie.q1 ms; with it off, ki0.o below bounds the whole future instead.
                if ((Boolean) o1.y_2.c().
                        a(ie.x1)) {
                    scheduler.schedule((Runnable) task::c, (Long)
                            o1.y_2.c().
                                    a(ie.q1), TimeUnit.MILLISECONDS);
                }

                if (useSignals) {
                    // With E1 on, the adapter call moves onto executor and its RemoteException
                    // fails the future instead of escaping.
                    if ((Boolean) o1.y_2.c().
                            a(ie.E1)) {
                        // This copy exists because adapterInstance is assigned on more than one
                        // path, so it is not effectively final and the lambda cannot capture it
                        // directly.
                        final ol finalAdapter = adapterInstance;
                        executor.e(() -> {
                            try {
                                collectSignals(finalAdapter, extras, configs, task);
                            } catch (RemoteException e) {
                                settableFuture.e(e);
                            }
                        });
                    } else {
                        collectSignals(adapterInstance, extras, configs, task);
                    }
                }
                else task.f();
            }

            return settableFuture;
        }, executor));

        // For example, with x1 off and q1 set to 500, ki0.o wraps future with a 500 ms limit that
        // runs on scheduler.
        if (!(Boolean) o1.y_2.c().a(ie.x1))
            future = (ai0) ki0.o(future,
                    ((Long) o1.y_2.c().a(
                            ie.q1)).longValue(),
                    TimeUnit.MILLISECONDS, this.scheduler);

        // Any Throwable from creation, signal collection or the timeout is passed to M00, which
        // receives the adapter name.
        return (ai0) ki0.e(future, Throwable.class,
                new M00(adapter), this.executor);
    }

    /**
     * Reads configs.get(0), so the list must not be empty. The context is wrapped by R1.b_2.p2,
     * and task is passed as the adapter's callback.
     */
    private final void collectSignals(ol adapter, Bundle extras, List configs, SW task) throws RemoteException {
        R1.a_2 wrappedContext = R1.b_2.p2(this.context);
        adapter.i2(wrappedContext, this.adUnit, extras, (Bundle)configs.get(0), this.requestInfo.e, task);
    }

    /**
     * Map keys are ignored. Each TW value yields one future, with TW.a as the adapter name, a
     * one-element list holding TW.e, TW.b as useSignals and TW.c as useFactory.
     */
    private final void addConfigFutures(List futures, Map configs) {
        Iterator itr = configs.entrySet().iterator();

        while(itr.hasNext()) {
            Map.Entry config = (Map.Entry) itr.next();
            TW adapterConfig = (TW) config.getValue();
            Bundle adapterExtras = this.adapterExtras(adapterConfig.a);
            futures.add(this.adapterFuture(adapterConfig.a, Collections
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

        // The list comparison is exact and the split does not trim. For example, a D1 value of "a,
        // b" yields " b", so the host "b" would not match and the empty result is returned.
        if (this.requestInfo.q) {
            String host = w1.y_2.a(
                    w1.y_2.b(this.requestInfo.d));
            List whitelist = Arrays.asList(((String)o1.y_2
                    .c().a(ie.D1)).split(","));

            if (!whitelist.contains(host)) {
                return ki0.
                        h(new Q00(new JSONArray().toString(), new Bundle()));
            }
        }

        return ki0.k(() -> {
            // With ie.ea on, the format is lowercased in the ROOT locale before any lookup, so
            // "Banner" is looked up as "banner".
            String adFormat = (Boolean) o1.y_2.c().
                    a(ie.ea) ?
                    O00.this.requestInfo.f.toLowerCase(Locale.ROOT) :
                    O00.this.requestInfo.f;

            // With ie.B1 off, J00 receives an empty bundle instead of one from bundleProvider.
            Bundle signalsBundle = (Boolean) o1.y_2.c().
                    a(ie.B1) ?
                    O00.this.bundleProvider.a() : new Bundle();

            List futures = new ArrayList();
            Map configs;

            // With K1 off, both the per-format map and configStore.c() contribute; with K1 on, only
            // configStore.a does.
            if (!(Boolean) o1.y_2.c().
                    a(ie.K1)) {
                // With K1 off, each entry maps an adapter name to its list of config bundles, and
                // every such adapter is started with both signals and the factory path enabled.
                Iterator service = ((Of0) O00.this.configStore
                        .b(O00.this.adUnit, adFormat))
                        .
                        entrySet().iterator();

                while(service.hasNext()) {
                    Map.Entry entry = (Map.Entry) service.next();
                    String adapterName = (String) entry.getKey();
                    futures.add(adapterFuture(adapterName,
                            (List) entry.getValue(),
                            adapterExtras(adapterName), true, true));
                }

                configs = O00.this.configStore.c();
            } else {
                configs = O00.this.configStore
                        .a(O00.this.adUnit, adFormat);
            }

            O00.this.addConfigFutures(futures, configs);
            // J00 receives the same futures list and signalsBundle, and runs on executor after the
            // combined future from ki0.b(futures).
            return ki0.b(futures).a(new J00(futures,
                    signalsBundle), O00.this.executor);
        }, this.executor);
    }

    O00(ui0 executor, ScheduledExecutorService scheduler,
                       String adUnit, PW configStore,
                       Context context, u60 requestInfo,
                       LW adapterFactory, UL adapterCreator,
                       hO bundleProvider) {
        this.executor = executor;
        this.scheduler = scheduler;
        this.adUnit = adUnit;
        this.configStore = configStore;
        this.context = context;
        this.requestInfo = requestInfo;
        this.adapterFactory = adapterFactory;
        this.adapterCreator = adapterCreator;
        this.bundleProvider = bundleProvider;
    }
}
