package com.talvimex.projecttoe.toepushbots;

import com.layer.sdk.LayerClient;
import com.talvimex.projecttoe.controller.IToeController;
import com.talvimex.projecttoe.messenger.ToeParticipantProvider;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A class responsible for injecting the few needed dependencies within a Pushbots notification
 * BroadCastReceiver.
 */
public final class ToeNotificationCustomHandler$$InjectAdapter extends Binding<ToeNotificationCustomHandler>  {
    private Binding<IToeController> toeController;
    private Binding<LayerClient> layerClient;
    private Binding<ToeParticipantProvider> participantProvider;

    /**
     * Dagger provider key, members-injection key, not a singleton, and the class that requires the
     * binding.
     */
    public ToeNotificationCustomHandler$$InjectAdapter() {
        super("com.talvimex.projecttoe.toepushbots.ToeNotificationCustomHandler",
                "members/com.talvimex.projecttoe.toepushbots.ToeNotificationCustomHandler", false,
                ToeNotificationCustomHandler.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each field binding is looked up by the fully qualified name of the injected field type.
        // Renaming or moving those types must be matched here.
        toeController = (Binding<IToeController>) linker.requestBinding(
                "com.talvimex.projecttoe.controller.IToeController", ToeNotificationCustomHandler.class,
                getClass().getClassLoader());
        layerClient = (Binding<LayerClient>) linker.requestBinding(
                "com.layer.sdk.LayerClient", ToeNotificationCustomHandler.class,
                getClass().getClassLoader());
        participantProvider = (Binding<ToeParticipantProvider>) linker.requestBinding(
                "com.talvimex.projecttoe.messenger.ToeParticipantProvider", ToeNotificationCustomHandler.class,
                getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three are field injections, so they go into the members set; the no-argument
        // constructor takes none.
        injectMembersBindings.add(toeController);
        injectMembersBindings.add(layerClient);
        injectMembersBindings.add(participantProvider);
    }

    @Override
    public ToeNotificationCustomHandler get() {
        ToeNotificationCustomHandler result = new ToeNotificationCustomHandler();
        // Android creates the receiver itself, so onReceive calls inject(this), which reaches
        // injectMembers rather than get.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ToeNotificationCustomHandler object) {
        // Assigns the fields directly, so the handler's injected fields must stay at least
        // package-visible.
        object.toeController = toeController.get();
        object.layerClient = layerClient.get();
        object.participantProvider = participantProvider.get();
    }
}
