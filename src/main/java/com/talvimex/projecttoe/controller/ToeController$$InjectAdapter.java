/*
 * Dagger binding that builds a ToeController and fills its bus, layerClient and serviceProvider
 * fields. The linker first calls attach to resolve the three dependency bindings by key. Then get
 * calls the no-argument constructor, and injectMembers copies each binding's value into the
 * matching field. attach must therefore run before get or injectMembers, or the binding fields are
 * still null.
 */
package com.talvimex.projecttoe.controller;

import com.layer.sdk.LayerClient;
import com.talvimex.projecttoe.server.ICloudProvider;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger injection adapter for ToeController.
 */
public final class ToeController$$InjectAdapter extends Binding<ToeController> {
  private Binding<Bus> bus;
  private Binding<LayerClient> layerClient;
  private Binding<ICloudProvider> serviceProvider;

  public ToeController$$InjectAdapter() {
    // Passes the provide key, the members-injection key, false so the binding is not a singleton,
    // and the class. As a result, every get builds a new controller.
    super("com.talvimex.projecttoe.controller.ToeController", "members/com.talvimex.projecttoe.controller.ToeController", false, ToeController.class);
  }

  @Override
  public void attach(Linker linker) {
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", ToeController.class, getClass().getClassLoader());
    layerClient = (Binding<LayerClient>) linker.requestBinding("com.layer.sdk.LayerClient", ToeController.class, getClass().getClassLoader());
    serviceProvider = (Binding<ICloudProvider>) linker.requestBinding("com.talvimex.projecttoe.server.ICloudProvider", ToeController.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(bus);
    injectMembersBindings.add(layerClient);
    injectMembersBindings.add(serviceProvider);
  }

  @Override
  public ToeController get() {
    ToeController result = new ToeController();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ToeController object) {
    object.bus = bus.get();
    object.layerClient = layerClient.get();
    object.serviceProvider = serviceProvider.get();
  }
}
