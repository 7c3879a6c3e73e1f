// Stand-in for Forge's FMLCommonSetupEvent: posted on mod buses at setup; collects work for the host to run afterwards.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
    private final List<Runnable> queued = new ArrayList<>();

    public FMLCommonSetupEvent() {
    }

    public void enqueueWork(Runnable work) {
        Objects.requireNonNull(work, "work");
        synchronized (queued) {
            queued.add(work);
        }
    }

    /**
     * Host side: runs the queued work in order and clears the queue. Every item runs; the first
     * exception is rethrown afterwards with the later ones attached as suppressed.
     */
    public void runQueuedWork() {
        List<Runnable> work;
        synchronized (queued) {
            work = new ArrayList<>(queued);
            queued.clear();
        }
        RuntimeException failure = null;
        for (Runnable runnable : work) {
            try {
                runnable.run();
            } catch (RuntimeException e) {
                if (failure == null) {
                    failure = e;
                } else {
                    failure.addSuppressed(e);
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }
}
