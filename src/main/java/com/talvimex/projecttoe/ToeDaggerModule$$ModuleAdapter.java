/*
 * Registers ToeDaggerModule's six provider methods with Dagger 1's object graph and lists the
 * classes whose members the graph may inject. getBindings wraps each provider method in a
 * ProvidesBinding keyed by the fully qualified name of the type it returns. For each binding,
 * Dagger calls attach to look up the bindings it depends on, then getDependencies so the graph can
 * be checked, and finally get, which calls the module method with the dependency values. The
 * controller binding needs the context, bus, cloud provider and Layer client. The Layer client
 * binding needs the bus, and the participant provider binding needs the concrete controller key
 * and the context.
 */
package com.talvimex.projecttoe;

import android.content.Context;

import com.layer.sdk.LayerClient;
import com.talvimex.projecttoe.controller.IToeController;
import com.talvimex.projecttoe.controller.ToeController;
import com.talvimex.projecttoe.messenger.ToeParticipantProvider;
import com.talvimex.projecttoe.server.ICloudProvider;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

public final class ToeDaggerModule$$ModuleAdapter extends ModuleAdapter<ToeDaggerModule> {
  /**
   * Members-injection keys, each the prefix "members/" followed by a class name. They name the
   * same classes, in the same order, as the injects list on ToeDaggerModule, so the two lists must
   * be kept in step when a class is added or removed.
   */
  private static final String[] INJECTS = { "members/com.talvimex.projecttoe.ApplicationToe", "members/com.talvimex.projecttoe.activity.ActivitySplash", "members/com.talvimex.projecttoe.activity.ActivityLogin", "members/com.talvimex.projecttoe.activity.ActivityForgotPassword", "members/com.talvimex.projecttoe.activity.ActivityUserTabs", "members/com.talvimex.projecttoe.activity.ActivityCreateProfile", "members/com.talvimex.projecttoe.activity.ActivityAddPost", "members/com.talvimex.projecttoe.messenger.ActivityMessages", "members/com.talvimex.projecttoe.messenger.ActivitySelectParticipants", "members/com.talvimex.projecttoe.fragment.FragmentTabNewsFeed", "members/com.talvimex.projecttoe.fragment.FragmentTabGroups", "members/com.talvimex.projecttoe.fragment.FragmentTabChat", "members/com.talvimex.projecttoe.fragment.FragmentTabRequest", "members/com.talvimex.projecttoe.fragment.FragmentTabNotification", "members/com.talvimex.projecttoe.adapter.ToeNewsFeedRecyclerViewAdapter", "members/com.talvimex.projecttoe.adapter.ToeNotificationRecyclerViewAdapter", "members/com.talvimex.projecttoe.activity.ActivityPostDetails", "members/com.talvimex.projecttoe.activity.ActivitySettings", "members/com.talvimex.projecttoe.activity.ActivityChangeEmail", "members/com.talvimex.projecttoe.activity.ActivityChangePassword", "members/com.talvimex.projecttoe.messenger.ToeParticipantProvider", "members/com.talvimex.projecttoe.activity.ActivityCreateGroup", "members/com.talvimex.projecttoe.activity.ActivityViewFriendProfile", "members/com.talvimex.projecttoe.activity.ActivityCreateGroupProfile", "members/com.talvimex.projecttoe.activity.ActivityNetworkUsersDetails", "members/com.talvimex.projecttoe.activity.ActivityJoinGroup", "members/com.talvimex.projecttoe.messenger.MessengerPushReceiver", "members/com.talvimex.projecttoe.toepushbots.ToeNotificationCustomHandler", "members/com.talvimex.projecttoe.activity.ActivityLikesUsersDetails", "members/com.talvimex.projecttoe.activity.ActivityDisplayListOfUsers", "members/com.talvimex.projecttoe.activity.ActivityGroupWall", "members/com.talvimex.projecttoe.activity.ActivityTerms", "members/com.talvimex.projecttoe.fragment.FragmentTutorialPage", "members/com.talvimex.projecttoe.activity.ActivityTutorials", "members/com.talvimex.projecttoe.activity.ActivityJoinProjectToe1", "members/com.talvimex.projecttoe.activity.ActivityJoinProjectToe2", "members/com.talvimex.projecttoe.activity.ActivityJoinProjectToe3", "members/com.talvimex.projecttoe.activity.ActivityWebView", "members/com.talvimex.projecttoe.activity.ActivityAdminPanel", "members/com.talvimex.projecttoe.activity.ActivityPendingRequests", "members/com.talvimex.projecttoe.activity.ActivityGroupAdmins", "members/com.talvimex.projecttoe.activity.ActivityManageUsers", "members/com.talvimex.projecttoe.activity.ActivityBlockedUsers", "members/com.talvimex.projecttoe.activity.ActivityReviewPage", "members/com.talvimex.projecttoe.activity.ActivityAddReview", "members/com.talvimex.projecttoe.activity.ActivityChangeKeywords", "members/com.talvimex.projecttoe.activity.ActivityFeedBack", "members/com.talvimex.projecttoe.activity.ActivityBillingDialog", "members/com.talvimex.projecttoe.activity.ActivityUpgradeUserPremium", "members/com.talvimex.projecttoe.activity.ActivitySearchUsers", "members/com.talvimex.projecttoe.activity.ActivityBoostNetworkInfo", "members/com.talvimex.projecttoe.activity.ActivityAddUserReview", "members/com.talvimex.projecttoe.activity.ActivityUserReviewPage", "members/com.talvimex.projecttoe.activity.ActivityFriendsUser", "members/com.talvimex.projecttoe.messenger.ActivityVideoCall", "members/com.talvimex.projecttoe.messenger.TwilioService", "members/com.talvimex.projecttoe.messenger.ActivityTwilioIncomingCall", "members/com.talvimex.projecttoe.activity.ActivityProfileOwnerSupportGroups", "members/com.talvimex.projecttoe.activity.ActivityProfileOwnerPosts", "members/com.talvimex.projecttoe.activity.ActivityProfileOwnerFriends", "members/com.talvimex.projecttoe.activity.ActivityShowBadges", "members/com.talvimex.projecttoe.activity.ActivityWebViewURL", "members/com.layer.sdk.services.LayerFcmService", "members/com.layer.sdk.services.LayerFcmInstanceIdService" };
  /**
   * Both arrays are empty because the module requests no static injection and includes no other
   * modules.
   */
  private static final Class<?>[] STATIC_INJECTIONS = {};
  private static final Class<?>[] INCLUDES = {};

  public ToeDaggerModule$$ModuleAdapter() {
    // The booleans mirror the module annotation: overrides is false, and complete is false, so
    // keys such as the concrete ToeController may come from elsewhere in the graph. library is
    // true, so provisions that nothing uses are not reported.
    super(ToeDaggerModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override
  public void getBindings(BindingsGroup map, ToeDaggerModule module) {
    // Each key string must equal the key that other bindings pass to requestBinding. Each binding
    // keeps the module instance passed in here, so every get calls this one module.
    map.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
    map.contributeProvidesBinding("com.squareup.otto.Bus", new ProvideBusProvidesAdapter(module));
    map.contributeProvidesBinding("com.talvimex.projecttoe.controller.IToeController", new ProvideToeControllerProvidesAdapter(module));
    map.contributeProvidesBinding("com.talvimex.projecttoe.server.ICloudProvider", new ProvideServerApiAdapterProvidesAdapter(module));
    map.contributeProvidesBinding("com.layer.sdk.LayerClient", new ProvideLayerClientProvidesAdapter(module));
    map.contributeProvidesBinding("com.talvimex.projecttoe.messenger.ToeParticipantProvider", new ProvideToeParticipantProviderProvidesAdapter(module));
  }

  /**
   * The false passed to super marks this binding as unscoped, but each get still returns the
   * single context field the module stores.
   */
  public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context> {
    private final ToeDaggerModule module;

    public ProvideContextProvidesAdapter(ToeDaggerModule module) {
      super("android.content.Context", false, "com.talvimex.projecttoe.ToeDaggerModule", "provideContext");
      this.module = module;
      // Marks the binding as library, so a graph check does not flag it when no injected class
      // uses it; every adapter below does the same.
      setLibrary(true);
    }

    @Override
    public Context get() {
      return module.provideContext();
    }
  }

  public static final class ProvideBusProvidesAdapter extends ProvidesBinding<Bus> {
    private final ToeDaggerModule module;

    public ProvideBusProvidesAdapter(ToeDaggerModule module) {
      // The true passed to super marks this binding as a singleton, matching @Singleton on
      // provideBus. The graph therefore calls provideBus at most once and hands the same Bus to
      // the controller and the Layer client binding.
      super("com.squareup.otto.Bus", true, "com.talvimex.projecttoe.ToeDaggerModule", "provideBus");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Bus get() {
      return module.provideBus();
    }
  }

  public static final class ProvideToeControllerProvidesAdapter extends ProvidesBinding<IToeController> {
    private final ToeDaggerModule module;
    /**
     * These four dependency bindings stay null until attach runs, so get must not be reached
     * before the linker has attached this binding.
     */
    private Binding<Context> context;
    private Binding<Bus> bus;
    private Binding<ICloudProvider> serverApiProvider;
    private Binding<LayerClient> layerClient;

    public ProvideToeControllerProvidesAdapter(ToeDaggerModule module) {
      super("com.talvimex.projecttoe.controller.IToeController", true, "com.talvimex.projecttoe.ToeDaggerModule", "provideToeController");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
      // The linker resolves each key. ToeDaggerModule.class is passed as the requesting module,
      // and this adapter's class loader is used to find any binding class.
      context = (Binding<Context>) linker.requestBinding("android.content.Context", ToeDaggerModule.class, getClass().getClassLoader());
      bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", ToeDaggerModule.class, getClass().getClassLoader());
      serverApiProvider = (Binding<ICloudProvider>) linker.requestBinding("com.talvimex.projecttoe.server.ICloudProvider", ToeDaggerModule.class, getClass().getClassLoader());
      layerClient = (Binding<LayerClient>) linker.requestBinding("com.layer.sdk.LayerClient", ToeDaggerModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting all four lets the graph find missing bindings and dependency cycles before any
      // get call builds the controller.
      getBindings.add(context);
      getBindings.add(bus);
      getBindings.add(serverApiProvider);
      getBindings.add(layerClient);
    }

    @Override
    public IToeController get() {
      // Java evaluates the arguments left to right: context, bus, cloud provider, then Layer
      // client. Building the Layer client asks for the Bus again, and because the Bus is a
      // singleton it is the same instance passed here as the second argument.
      return module.provideToeController(context.get(), bus.get(), serverApiProvider.get(), layerClient.get());
    }
  }

  public static final class ProvideServerApiAdapterProvidesAdapter extends ProvidesBinding<ICloudProvider> {
    private final ToeDaggerModule module;

    public ProvideServerApiAdapterProvidesAdapter(ToeDaggerModule module) {
      super("com.talvimex.projecttoe.server.ICloudProvider", true, "com.talvimex.projecttoe.ToeDaggerModule", "provideServerApiAdapter");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ICloudProvider get() {
      return module.provideServerApiAdapter();
    }
  }

  public static final class ProvideLayerClientProvidesAdapter extends ProvidesBinding<LayerClient> {
    private final ToeDaggerModule module;
    /**
     * Null until attach runs; the Layer client depends on nothing but the Bus.
     */
    private Binding<Bus> bus;

    public ProvideLayerClientProvidesAdapter(ToeDaggerModule module) {
      super("com.layer.sdk.LayerClient", true, "com.talvimex.projecttoe.ToeDaggerModule", "provideLayerClient");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
      bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", ToeDaggerModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Only one dependency is reported, matching the single binding requested in attach.
      getBindings.add(bus);
    }

    @Override
    public LayerClient get() {
      // The bus is passed so provideLayerClient can hand it to the listener it registers on the
      // new client.
      return module.provideLayerClient(bus.get());
    }
  }

  public static final class ProvideToeParticipantProviderProvidesAdapter extends ProvidesBinding<ToeParticipantProvider> {
    private final ToeDaggerModule module;
    /**
     * Typed and keyed as the concrete ToeController, not the IToeController key contributed in
     * getBindings. This adapter contributes no binding under this key.
     */
    private Binding<ToeController> toeController;
    private Binding<Context> context;

    public ProvideToeParticipantProviderProvidesAdapter(ToeDaggerModule module) {
      super("com.talvimex.projecttoe.messenger.ToeParticipantProvider", true, "com.talvimex.projecttoe.ToeDaggerModule", "provideToeParticipantProvider");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
      // The requested key is the concrete controller class name, so renaming or moving
      // ToeController means changing this string as well.
      toeController = (Binding<ToeController>) linker.requestBinding("com.talvimex.projecttoe.controller.ToeController", ToeDaggerModule.class, getClass().getClassLoader());
      context = (Binding<Context>) linker.requestBinding("android.content.Context", ToeDaggerModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(toeController);
      getBindings.add(context);
    }

    @Override
    public ToeParticipantProvider get() {
      // The controller is resolved before the context, following the argument order of
      // provideToeParticipantProvider.
      return module.provideToeParticipantProvider(toeController.get(), context.get());
    }
  }
}
