package com.ibm.servicestation.internal.web;

import com.ibm.servicestation.internal.structure.ResourceLoader;
import com.ibm.servicestation.logging.Log;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;

/**
 * A theme.
 * 
 */
public class Theme extends ResourceLoader {

	static final String COPYRIGHT =
	"Contoso Confidential\n" +
	"Technical Support Appliance Version 2 Release 9 Modification 0\n" +
	"(C) Copyright Contoso Ltd. 2011, 2021";
	
	private static Log logger = Log.getLog(MethodHandles.lookup().lookupClass());

	/** The default skin */
	private static Theme themeDefault;
	/** The current skin name to Skin object map */
	private static final Map<String,Theme> themeMap = new HashMap<String,Theme>();

	/**
	 * Add a theme to the map and, if it is the default, make that so as well.
	 * @param skin The skin
	 */
	public static void addTheme(Theme skin) {
		addTheme(skin, false);
	}
	/**
	 * Add a theme to the map and, if it is the default, make that so as well.
	 *  
	 * @param skin The skin
	 * @param isDefault If true, the skin will be the default.
	 */
	public static void addTheme(Theme skin, boolean isDefault) {
		themeMap.put(skin.getName(), skin);
		if( isDefault ) {
			setDefault(skin);
		}
	}

	/**
	 * @return the default theme
	 */
	public static Theme getDefault() {
		return themeDefault;
	}
	/**
	 * Get a named skin
	 * 
	 * @param name The name of the skin
	 * @return The skin or null if not found
	 */
	public static Theme getTheme(String name) {
		return themeMap.get(name);
	}
	/**
	 * @return The collection of themes
	 */
	public static Collection<Theme> getThemes() {
		return themeMap.values();
	}
	
	/**
	 * Set the default theme
	 * 
	 * @param theme The default theme
	 */
	public static void setDefault(Theme theme) {
		themeDefault = theme;
	}
	
	private List<String> cssNames = null;
	private final String name;
	

	/**
	 * @param name The skin's name
	 * @param bundle
	 * @param root
	 */
	public Theme(Bundle bundle, String name, String root) {
		super(bundle, root);
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if( obj == this ) {
			return true;
		}
		if( obj instanceof Theme ) {
			Theme that = (Theme) obj;
			return this.name.equals(that.name);
		}

		return false;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return the resource names of stylesheets for this theme
	 */
	public synchronized List<String> getStylesheetNames() {
		if( cssNames == null ) {
			List<String> names = new ArrayList<String>();
			
			List<String> paths = getResourcePaths("resources/css");
			for( String path : paths ) {
				Path pi = new Path(path);
				names.add(pi.lastSegment());
			}
			cssNames = Collections.unmodifiableList(names);
		}
		
		return cssNames;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return name.hashCode();
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Theme [name=");
		builder.append(name);
		builder.append(", bundle=");
		builder.append(bundle);
		builder.append(", root=");
		builder.append(root);
		builder.append("]");
		return builder.toString();
	}
	
}
