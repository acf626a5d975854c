/*
 * Dagger binding that builds TwilioService objects and fills their toeController field. The linker
 * calls attach to look up the IToeController binding, and getDependencies reports that binding as
 * a members-injection dependency. get constructs a service and passes it to injectMembers. attach
 * has to run first, or toeController.get() is called on a null binding.
 */
package com.talvimex.projecttoe.messenger;

import com.talvimex.projecttoe.controller.IToeController;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding that injects TwilioService's members.
 */
public final 	 class TwilioService$$InjectAdapter extends Binding<TwilioService> 
{
	  private Binding<IToeController> toeController;
	
	  public TwilioService$$InjectAdapter() 
	  {
	    // NOT_SINGLETON makes every get call build a new TwilioService.
	    super("com.talvimex.projecttoe.messenger.TwilioService", "members/com.talvimex.projecttoe.messenger.TwilioService", NOT_SINGLETON, TwilioService.class);
	  }
	  
	  @SuppressWarnings("unchecked")
	  @Override 
	  public void attach(Linker linker) 
	  {
	    toeController = (Binding<IToeController>) linker.requestBinding("com.talvimex.projecttoe.controller.IToeController", TwilioService.class, getClass().getClassLoader());
	  }
	  
	  @Override
	  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) 
	  {
	    injectMembersBindings.add(toeController);
	  }
	  
	  @Override 
	  public TwilioService get() 
	  {
	    TwilioService result = new TwilioService();
	    injectMembers(result);
	    return result;
	  }
	  
	  @Override 
	  public void injectMembers(TwilioService object) 
	  {
	    object.toeController = toeController.get();
	  }

}
