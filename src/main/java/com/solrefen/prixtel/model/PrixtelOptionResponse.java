/*
 * Wraps the list of options returned by the service.
 */
package com.solrefen.prixtel.model;

import java.util.List;

public class PrixtelOptionResponse
{
	public List<Option> options;
	
	public PrixtelOptionResponse()
	{
	}
}
