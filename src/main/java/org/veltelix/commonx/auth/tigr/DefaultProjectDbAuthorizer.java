/*
 * Holds the server, project and login that a program uses to reach one project database, and
 * passes user name and password through to the wrapped JCVIAuthorizer. Instances are made only
 * through Builder, which fills in the default server and login where none was given. switchProject
 * copies one onto another project, keeping the same server and the very same login object.
 */
package org.veltelix.commonx.auth.tigr;

import org.veltelix.commonx.auth.DefaultJCVIAuthorizer;
import org.veltelix.commonx.auth.JCVIAuthorizer;

/**
 * A login to one project database on a server. Built with {@link Builder};
 * what the builder isn't given defaults to the server {@value #DEFAULT_SERVER}
 * and the {@link DefaultJCVIAuthorizer#DEFAULT_USER service account}.
 */
public class DefaultProjectDbAuthorizer implements ProjectDbAuthorizer {

	/**
	 * A {@code SybaseServer} name.
	 */
	private static final String DEFAULT_SERVER = "SYBTIGR";

	private final String server;
	private final String project;
	private final JCVIAuthorizer authorizer;
	/**
	 * Set only by close. It is volatile so that isClosed called on another thread sees it. Closing
	 * this wrapper leaves the shared login open.
	 */
	private volatile boolean closed;

	private DefaultProjectDbAuthorizer(String server, String project, JCVIAuthorizer authorizer){
		this.server = server;
		this.project = project;
		this.authorizer = authorizer;
	}

	@Override
	public String getServer() {
		return server;
	}

	@Override
	public String getProject() {
		return project;
	}

	@Override
	public ProjectDbAuthorizer switchProject(String newProject) {
		// The copy shares the login object, so closing that login makes both report closed.
		// Closing either wrapper affects only itself.
		return new DefaultProjectDbAuthorizer(server, newProject, authorizer);
	}

	@Override
	public String getUsername() {
		return authorizer.getUsername();
	}

	@Override
	public char[] getPassword() {
		return authorizer.getPassword();
	}

	@Override
	public void close() {
		closed = true;
	}

	@Override
	public boolean isClosed() {
		return closed || authorizer.isClosed();
	}

	@Override
	public String toString() {
		// Calls getUsername, so the login is asked for the name; user u, server S and project P
		// give u@S/P. The password is never included.
		return getUsername() + "@" + server + "/" + project;
	}

	public static class Builder{
		private String project;
		private String server;
		private JCVIAuthorizer authorizer;

		public Builder(){
		}

		public Builder(String project){
			this.project = project;
		}

		public Builder(JCVIAuthorizer authorizer){
			this.authorizer = authorizer;
		}

		public Builder project(String project){
			this.project = project;
			return this;
		}

		/**
		 * @param server a {@code SybaseServer} name; null keeps the default.
		 */
		public Builder server(String server){
			this.server = server;
			return this;
		}

		/**
		 * @param authorizer the login; null keeps the default service account.
		 */
		public Builder authorizer(JCVIAuthorizer authorizer){
			this.authorizer = authorizer;
			return this;
		}

		public DefaultProjectDbAuthorizer build(){
			// Nulls are replaced here, not in the setters, so passing null to server or authorizer
			// later restores the default. The project is passed on as given and may stay null.
			return new DefaultProjectDbAuthorizer(
					server == null ? DEFAULT_SERVER : server,
					project,
					authorizer == null ? DefaultJCVIAuthorizer.DEFAULT_USER : authorizer);
		}
	}
}
