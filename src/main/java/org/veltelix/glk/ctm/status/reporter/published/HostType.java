/*
 * Pairs a host with an optional flu type name to serve as a value key. Equality and hashCode both
 * compare the two fields null-safely, so the class works as a map key for chart series.
 */
package org.veltelix.glk.ctm.status.reporter.published;

/**
 * {@code HostType} is a host together with a flu type name (which may be null); it names one
 * series of the published samples chart, e.g. "Human A" or "Human pdmH1N1".
 */
public class HostType {
	private final Host host;
	private final String fluTypeName;

	public HostType(FluHost host, String fluTypeName) {
		this.host = host;
		this.fluTypeName = fluTypeName;
	}

	public Host getHost() {
		return host;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fluTypeName == null) ? 0 : fluTypeName.hashCode());
		result = prime * result + ((host == null) ? 0 : host.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof HostType)) {
			return false;
		}
		HostType other = (HostType) obj;
		if (fluTypeName == null ? other.fluTypeName != null : !fluTypeName.equals(other.fluTypeName)) {
			return false;
		}
		return host == null ? other.host == null : host.equals(other.host);
	}

	/**
	 * The series name: the host, then the flu type name if there is one.
	 */
	@Override
	public String toString() {
		if (fluTypeName == null) {
			return String.valueOf(host);
		}
		// With a type name, the host's text and the name are joined by one space, and trim drops
		// spaces left at either end.
		return (host + " " + fluTypeName).trim();
	}
}
