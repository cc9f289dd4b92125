/*
 * Limits locators to ids that parse as a Java int.
 */
package org.veltelix.glk.elvira.report.locator;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class AbstractNumericLocator extends AbstractLocator {
	
	@Override
	protected URL createURLFor(String id) throws MalformedURLException {
		try{
			return createURLFor( Integer.parseInt(id));
		}catch(NumberFormatException e){
			return null;
		}	
	}
	
	protected abstract URL createURLFor(int numericId) throws MalformedURLException;
}
