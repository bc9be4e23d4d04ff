/*
 * Extends AppData with an app tag and a main activity class. A static accessor creates the shared
 * instance on first use through the registered ItemFactory service.
 */
package com.ss.android.article.base.app;

import android.content.Intent;

import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.ss.android.common.AppContext;
import com.ss.android.newmedia.ItemFactory;

public class SingleAppData extends AppData
{
	protected final String appTag;
	
	private Class<?> mainClass;
	
	public static SingleAppData onVideoAppInstalled()
	{
		// If no ItemFactory is registered, this throws IllegalStateException. The cast assumes the
		// factory produces a SingleAppData.
		if (instance == null)
		{
			ItemFactory itemFactory = ServiceManager.getService(ItemFactory.class);
			if (itemFactory == null)
			{
				throw new IllegalStateException("SingleAppData not init");
			}
			instance = itemFactory.createItem();
		}
		return (SingleAppData) instance;
	}
	
	public SingleAppData(AppContext context, String appName, String appTag, String defaultChannel, Class<?> mainClass)
	{
		super(context, appName, defaultChannel);
		this.appTag = appTag;
		this.mainClass = mainClass;
	}

	public Intent trackTrafficIfDue()
	{
		// Builds an Intent aimed at mainClass; nothing else happens here.
		return new Intent(context, mainClass);
	}
}
