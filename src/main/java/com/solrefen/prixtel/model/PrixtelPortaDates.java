/*
 * Holds two lists of date strings offered for number porting.
 */
package com.solrefen.prixtel.model;

import java.util.List;

public class PrixtelPortaDates
{
	public List<String> date_porta_execution_immediate;
	public List<String> date_porta_attente_execution;
}
