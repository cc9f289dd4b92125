package org.veltelix.glk.ctm.status.reporter.published;

/**
 * {@code FluHost} is an enum 
 * of possible Flu Hosts.
 *
 */
public enum FluHost implements Host{
	/**
	 * Human Host.
	 */
	Human,
	/**
	 * Avian Host.
	 */
	Avian,
	/**
	 * Swine Host.
	 */
	Swine,
	/**
	 * Equine Host.
	 */
	Equine,
	/**
	 * Environment Host.
	 */
	Environment;
	
	/**
	 * equalsIgnoreCase(null) is false, so null or unrecognised host strings are counted as Avian.
	 */
	public static final FluHost DEFAULT = Avian;
	/**
	 * Case-insensitive lookup of a host by name;
	 * unknown names map to {@link #DEFAULT}.
	 */
	public static FluHost getHostFor(String hostString){
		for(FluHost host : FluHost.values()){
			if(host.toString().equalsIgnoreCase(hostString)){
				return host;
			}
		}
		return DEFAULT;
	}
	
}
