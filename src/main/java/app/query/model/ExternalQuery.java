/*
 * Query whose legend ranges come from the direct Range children of its element. Its key set is a
 * fixed list of file type and version pairs, each packed by BitPacking with the file type code in
 * the high half. Ranges are parsed once in the constructor and then served by index through the
 * LegendProvider methods.
 */
package app.query.model;

import app.bits.BitPacking;
import app.format.FileType;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExternalQuery extends BaseQuery implements LegendProvider {
	/**
	 * The set is unmodifiable and shared by all instances, so getKeys never reflects the XML.
	 */
	private final static Set<Long> supportedKeys = Collections.unmodifiableSet(new HashSet<Long>(11) {{
		add(BitPacking.pack(FileType.CAD.code, 0x20000));
		add(BitPacking.pack(FileType.CAD.code, 0x40000));
		add(BitPacking.pack(FileType.CAD.code, 0x40001));
		add(BitPacking.pack(FileType.CAD.code, 0x40002));
		add(BitPacking.pack(FileType.ZEM.code, 0x20000));
		add(BitPacking.pack(FileType.ZEM.code, 0x2000A));
		add(BitPacking.pack(FileType.ZEM.code, 0x2000B));
		add(BitPacking.pack(FileType.ZEM.code, 0x30000));
		add(BitPacking.pack(FileType.ZEM.code, 0x30001));
		add(BitPacking.pack(FileType.ZEM.code, 0x30002));
		add(BitPacking.pack(FileType.ZEM.code, 0x30003));
	}});
	private final ArrayList<Range> ranges = new ArrayList<Range>();

	protected ExternalQuery(Element rootElement) {
		super(rootElement);
		NodeList nl = rootElement.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			// Only direct children are scanned, and the tag name is matched case-insensitively.
			if (n instanceof Element && "Range".equalsIgnoreCase(n.getNodeName())) {
				Element re = (Element)n;
				String title = re.getAttribute("legend_title");
				try {
					// The color is parsed as hex into a long and then cast, so eight-digit values
					// keep their bits: FF00FF00 becomes 4278255360, then -16711936 as an int. A
					// malformed color silently skips that range.
					ranges.add(new Range(title, (int)Long.parseLong(re.getAttribute("color"), 16)));
				} catch (Exception ignored) {}
			}
		}
	}

	@Override
	public int getLegendCount() {
		return ranges.size();
	}

	@Override
	public Set<Long> getKeys() {
		return supportedKeys;
	}

	@NotNull
	@Override
	public LegendItem getLegendItem(int index) {
		LegendItem result = ranges.get(index);
		if (null == result) throw new IllegalStateException();
		return result;
	}

	public class Range implements LegendItem {
		private final String legendTitle;
		private final int color;

		@NotNull
		@Override
		public String getDescription() {
			if (null == legendTitle) throw new IllegalStateException();
			return legendTitle;
		}

		@Override
		public int getColor() {
			return color;
		}

		private Range(@NotNull String description, int color) {
			if (null == description) throw new IllegalArgumentException();
			this.legendTitle = description;
			this.color = color;
		}
	}
}
