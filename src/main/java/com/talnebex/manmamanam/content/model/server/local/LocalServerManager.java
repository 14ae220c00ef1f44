/*
 * Backs IServerManager with a local ORMLite database. The constructor fetches a DatabaseHelper
 * from OpenHelperManager using the static context, so that context must be set before the first
 * instance is created. The network-style methods return null or do nothing, getServerURL throws,
 * and clearDB swaps in a fresh database.
 */
package com.talnebex.manmamanam.content.model.server.local;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.talnebex.manmamanam.content.model.FileInfo;
import com.talnebex.manmamanam.content.model.IServerManager;
import com.talnebex.manmamanam.content.model.RequestType;
import com.talnebex.manmamanam.content.model.ServerType;

import java.io.IOException;
import java.io.InputStream;

public class LocalServerManager implements IServerManager<String,String>
{
	public DatabaseHelper helper;

	public static Context context;
	/**
	 * Field initializers run before the constructor body, so the builder receives this manager
	 * while helper is still null.
	 */
	private LocalServerQueryBuilder queryBuilder = new LocalServerQueryBuilder(this);

	public LocalServerManager()
	{
		helper= OpenHelperManager.getHelper(context, DatabaseHelper.class);
	}

	@Override
	public LocalServerQueryBuilder getQueryBuilder()
	{
		return queryBuilder;
	}

	@Override
	public ServerType getServerType()
	{
		return ServerType.LOCAL;
	}
	
	@Override
	public InputStream loadInputStream(String url) throws IOException
	{
		return null;
	}
	
	@Override
	public FileInfo getFileInfo(String url) throws IOException
	{
		return null;
	}
	
	@Override
	public String upload(String url, byte[] buffer)
	{
		return null;
	}
	
	
	@Override
	public void listenForResponds()
	{
	}
	
	/**
	 * The order matters: the old helper is closed before its file is deleted, and
	 * OpenHelperManager releases it before a new DatabaseHelper on the given context is
	 * registered.
	 */
	public void clearDB(Context context)
	{
		helper.close();
		context.deleteDatabase("Dootak.db");
		OpenHelperManager.releaseHelper();
		OpenHelperManager.setHelper(new DatabaseHelper(context));
	}
	@Override
	public String getResponse(String url)
	{
		return null;
	}

	@Override
	public void sendCommand(String url)
	{
	}

	@Override
	public String getServerURL(RequestType action)
	{
		throw new UnsupportedOperationException();
	}
}
