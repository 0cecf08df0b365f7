/*
 * Locates and loads label templates from the raw label_templates XML resource. findTemplateIds
 * scans the whole file for templates matching a layer's role and its packed file type and version,
 * and getTemplate rescans it to build and cache one template by id. Both methods reset and reuse
 * the same pull parser field, so calls must not overlap, e.g. from several threads. getTemplates
 * resolves a batch of ids through getTemplate.
 */
package com.galmelor.pointer.lib.label;

import android.support.v4.util.SparseArrayCompat;

import android.content.Context;

import app.layer.cache.LayerInfo.LayerType;
import app.format.FileType;
import app.bits.BitPacking;

import com.galmelor.pointer.edu.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LabelTemplateLoader {
	private final Context context;
	private final XmlPullParser parser;
	/**
	 * Parsed templates keyed by id, so each template is read from XML at most once per loader
	 * while parsing succeeds.
	 */
	private final SparseArrayCompat<LabelTemplate> cache = new SparseArrayCompat<LabelTemplate>();
	/**
	 * A null namespace means attributes and tags are matched without a namespace.
	 */
	protected static final String NAMESPACE = null;
	
	/**
	 * Creates a new label template loader.
	 */
	public LabelTemplateLoader(final Context context) {
		this.context = context;
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// Wraps parser creation failure in an unchecked exception so the constructor needs no
			// throws clause.
			factory.setNamespaceAware(true);
			parser = factory.newPullParser();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw new IllegalStateException("Could not create xml pull parser. This shouldn't happen.");
		}
	}
	
	/**
	 * Finds templates with matching layer signature
	 */
	public int[] findTemplateIds(final long layerSignature, final LayerType layerRole) {
		final List<Integer> ids = new ArrayList<Integer>();
		final InputStream is = context.getResources().openRawResource(R.raw.label_templates);
		try {
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			// Holds the current template's id; -1 means the parser is outside any LabelTemplate,
			// so a version element there is ignored.
			Integer id = -1;
			LayerType roleAttribute = LayerType.UNKNOWN;
			do {
				if (XmlPullParser.END_DOCUMENT == eventType) {
					break;
				}
				
				if (XmlPullParser.START_TAG == eventType) {
					String elementName = parser.getName();
					if ("LabelTemplate".equals(elementName)) {
						id = Integer.parseInt(parser.getAttributeValue(null, "id"));
						roleAttribute = LayerType.fromName(parser.getAttributeValue(NAMESPACE, "role"));
						// A template without a recognised role is taken directly, but only when
						// the requested role is also unknown.
						if (LayerType.UNKNOWN.equals(roleAttribute) && LayerType.UNKNOWN.equals(layerRole)) {
							ids.add(id);
						}
					}
					else if ("version".equals(elementName) && -1 != id) {
						final FileType fileType = FileType.fromName(parser.getAttributeValue(null, "filetype"));
						// The version is written in hex and narrowed to int, e.g. "1A" gives 26,
						// before being packed with the file type code for comparison.
						final int version = (int)Long.parseLong(parser.getAttributeValue(null, "version"), 16);
						// A template with a role matches when any of its version children matches
						// both the role and the packed signature.
						if (layerRole.equals(roleAttribute) && BitPacking.pack(fileType.code, version) == layerSignature) {
							ids.add(id);
						}
					}
				}
				else if (XmlPullParser.END_TAG == eventType && "LabelTemplate".equals(parser.getName())) {
					// Resetting at the end of each template keeps role and id from leaking into
					// the next one.
					id = -1;
					roleAttribute = LayerType.UNKNOWN;
				}
				
				eventType = parser.next();
			} while(true);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// passed on to the caller without being declared
			throw LabelTemplateLoader.<RuntimeException>rethrow(e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				return null;
			}
		}
		// No match yields null rather than an empty array, so callers must check for null.
		if (ids.size() < 1) {
			return null;
		}
        
        final int[] a = new int[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            a[i] = ids.get(i);
        }
        return a;
	}
	
	public LabelTemplate getTemplate(int id) {
		LabelTemplate template;
		template = cache.get(id);
		if (null != template) {
			return template;
		}
		
		try {
			final InputStream is = context.getResources().openRawResource(R.raw.label_templates);
			try {
				parser.setInput(is, "UTF-8");
				int eventType = parser.getEventType();
				do {
					if (XmlPullParser.END_DOCUMENT == eventType) {
						break;
					}
									
					// Templates with other ids are passed over; scanning starts from the file's
					// beginning on every uncached lookup.
					if (XmlPullParser.START_TAG == eventType && "LabelTemplate".equals(parser.getName())) {
						if (Integer.parseInt(parser.getAttributeValue(null, "id")) != id) {
							eventType = parser.next();
							continue;
						}
						
						template = new LabelTemplate();
						// parse returns the id it read, and a mismatch yields null without
						// caching.
						if (template.parse(parser) != id) {
							return null;
						}
						cache.put(id, template);
						return template;
					}
		
					eventType = parser.next();
				} while(true);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public List<LabelTemplate> getTemplates(int[] ids) {
		// Ids that cannot be loaded leave null entries, keeping positions aligned with the input
		// array.
		List<LabelTemplate> templates = new ArrayList<LabelTemplate>(ids.length);
		for (int id : ids) {
			templates.add(getTemplate(id));
		}
		
		return templates;
	}
	
	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so the compiler asks no declaration
		// while the original checked exception is thrown unchanged.
		throw (T) thrown;
	}
}
