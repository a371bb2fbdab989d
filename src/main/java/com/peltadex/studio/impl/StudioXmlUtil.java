/*
 * Reads and writes a studio setup as XML: devices with their properties, control values and ports,
 * the connections between ports, presets, layouts with editor panels, and studio-wide attributes.
 * Saving walks the studio and builds one DOM element per object through the create*Element
 * methods, then writes it indented to a file. Loading parses a stream and hands the root element
 * to readStudio. readStudio dispatches each child to a load* method, then adds and validates the
 * devices and picks the active layout. The two id maps link the parts on load: loadDevice fills
 * them, and loadConnection and loadPanel look ports and devices up in them, so device elements
 * must come before the connections and layouts that refer to them.
 */
package com.peltadex.studio.impl;

import com.dravivik.util.media.control.Control;
import com.peltadex.studio.Connection;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceInfo;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.DeviceRegistry;
import com.peltadex.studio.Layout;
import com.peltadex.studio.LayoutPanel;
import com.peltadex.studio.Port;
import com.peltadex.studio.PortType;
import com.peltadex.studio.Preset;
import com.peltadex.studio.Studio;
import com.peltadex.studio.StudioException;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * An instance keeps state between calls: the cached parser, the optional hook and the two id maps.
 * No shown method clears the maps, so ids recorded by one load stay visible to later loads on the
 * same instance.
 */
public class StudioXmlUtil {
	/**
	 * Written as the namespace of the root element. The loaders match the root by local name only
	 * and do not check this namespace.
	 */
	public static final String NAMESPACE = "https://studio-vendor.example/studio/";
	/**
	 * Used as the value of xsi:schemaLocation, which pairs a namespace with a schema location
	 * separated by whitespace.
	 */
	public static final String XSD_URLS = "https://studio-vendor.example/schema/ vendor_studio_V1.xsd";

	private static final Logger logger = Logger.getLogger(StudioXmlUtil.class.getName());

	/**
	 * Run by readStudio once the root's comment, view bounds and layout id have been applied and
	 * before any device, connection, preset or layout element is read.
	 */
	private Runnable postStudioSettingsHook;
	/**
	 * Created lazily by getDocumentBuilder and reused for every later parse. saveStudioConfig does
	 * not use it and builds its own.
	 */
	private DocumentBuilder documentBuilder;
	/**
	 * Maps the id attribute of each device element to the Device built for it, which may be a
	 * MissingDevice. loadDevice uses it to reject repeated ids, and loadPanel resolves a panel's
	 * deviceId through it.
	 */
	private Map loadedDevicesById = new HashMap();
	/**
	 * Maps saved port ids to the ports they were matched to, or to the missing ports created in
	 * their place. loadConnection resolves both ends of a connection only through this map.
	 */
	private Map loadedPortsById = new HashMap();

	/**
	 * Holds the attributes of one port element while its device is being created. loadDevice later
	 * matches it by name to a real port, or turns it into a missing port.
	 */
	protected static class PortInfo {
		public String portId;
		public String portType;
		public String portName;
		public String portTitle;
	}

	public StudioXmlUtil() {
	}

	/**
	 * The hook is run during each readStudio call. See postStudioSettingsHook for when.
	 */
	public StudioXmlUtil(Runnable postStudioSettingsHook) {
		this();
		this.postStudioSettingsHook = postStudioSettingsHook;
	}

	/**
	 * Builds a fresh namespace-aware DOM, fills it through createStudioElement and serializes it
	 * to the file. Parser and transformer configuration errors are rethrown unchecked, so only
	 * IOException is declared.
	 */
	public void saveStudioConfig(DefaultStudio studio, File file) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document doc = builder.newDocument();

			Element elStudio = createStudioElement(doc, studio, file);
			doc.appendChild(elStudio);

			Source source = new DOMSource(doc);

			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer trans = transFactory.newTransformer();
			// The second property only sets a two-space indent on transformers that recognise that
			// key; other transformers ignore it.
			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			trans.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

			// The file is opened only after the whole DOM has been built, so an exception while
			// building the tree leaves an existing file untouched. The finally block closes the
			// stream even if the transform fails.
			FileOutputStream fos = new FileOutputStream(file);
			try {
				StreamResult result = new StreamResult(fos);
				trans.transform(source, result);
			} finally {
				fos.close();
			}
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		} catch (TransformerException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Child order is devices, valid connections, invalid connections, presets, then layouts.
	 * readStudio resolves connections and panels through ids recorded while loading devices, so
	 * devices have to come first.
	 */
	protected Element createStudioElement(Document doc, DefaultStudio studio, File studioFile) {
		Element elStudio = doc.createElementNS(NAMESPACE, "studio");
		elStudio.setPrefix("tns");
		// The attribute is created with the XML Schema instance namespace and a qualified name, so
		// the serializer declares the xsi prefix.
		Attr attr = doc.createAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:schemaLocation");
		attr.setValue(XSD_URLS);
		elStudio.setAttributeNode(attr);
		String comment = studio.getComment();
		if(comment != null) {
			elStudio.setAttribute("comment", comment);
		}
		Rectangle viewBounds = studio.getViewBounds();
		if(viewBounds != null) {
			// Uses the same layout as formatRectangle. For example, Rectangle(10, 20, 300, 200)
			// becomes "10, 20, 300, 200", which parseRectangle reads back when loading.
			elStudio.setAttribute("viewBounds",
				String.valueOf(viewBounds.x) + ", " + String.valueOf(viewBounds.y) + ", "
				+ String.valueOf(viewBounds.width) + ", " + String.valueOf(viewBounds.height)
			);
		}

		Device[] devices = studio.getDevices();
		for(int i = 0; i < devices.length; i++) {
			Device device = devices[i];
			Element elDevice = createDeviceElement(doc, studio, device);
			if(elDevice != null) {
				elStudio.appendChild(elDevice);
			}
		}

		Connection[] conns = studio.getConnections();
		for(int i = 0; i < conns.length; i++) {
			Connection conn = conns[i];
			Element elConn = createConnectionElement(doc, studio, conn);
			if(elConn != null) {
				elStudio.appendChild(elConn);
			}
		}

		// Invalid connections are written in the same form as valid ones. On load, loadConnection
		// checks each pair again and decides afresh whether it is valid.
		conns = studio.getInvalidConnections();
		for(int i = 0; i < conns.length; i++) {
			Connection conn = conns[i];
			Element elConn = createConnectionElement(doc, studio, conn);
			if(elConn != null) {
				elStudio.appendChild(elConn);
			}
		}

		Preset[] presets = studio.getPresets();
		for(int i = 0; i < presets.length; i++) {
			Preset preset = presets[i];
			Element elPreset = createPresetElement(doc, studio, preset);
			if(elPreset != null) {
				elStudio.appendChild(elPreset);
			}
		}

		Layout[] layouts = studio.getLayouts();
		for(int i = 0; i < layouts.length; i++) {
			Layout layout = layouts[i];
			Element elLayout = createLayoutElement(doc, studio, layout);
			if(elLayout != null) {
				elStudio.appendChild(elLayout);
			}
		}

		// The active layout is saved by id. readStudio falls back to the first layout when this
		// attribute is absent or names no loaded layout.
		Layout layout = studio.getLayout();
		if(layout != null) {
			String layoutId = studio.getLayoutId(layout);
			if(layoutId != null) {
				elStudio.setAttribute("layoutId", layoutId);
			}
		}

		return elStudio;
	}

	protected Element createDeviceElement(Document doc, DefaultStudio studio, Device device) {
		// A device without an id is still written. String.valueOf(null) yields the text "null",
		// which then comes back on load as an ordinary id string.
		String deviceId = studio.getDeviceId(device);
		if(deviceId == null) {
			logger.warning("Missing device identifier: device=" + device);
		}
		String deviceName = device.getName();
		DeviceProvider provider;
		com.peltadex.studio.DeviceProvider prov = device.getProvider();
		provider = prov;
		// A MissingDevice whose provider was not found has none.
		String providerName = (provider != null) ? provider.getName() : null;
		Element el = doc.createElement("device");
		el.setAttribute("id", String.valueOf(deviceId));
		if(providerName != null) {
			el.setAttribute("provider", providerName);
		}
		el.setAttribute("name", String.valueOf(deviceName));
		String title = device.getTitle();
		if(title != null) {
			el.setAttribute("title", title);
		}
		// The attribute is written only for disabled devices. loadDevice treats a missing
		// attribute as enabled.
		if(!device.isEnabled()) {
			el.setAttribute("enabled", String.valueOf(device.isEnabled()));
		}
		String presetName = device.getPresetName();
		if(presetName != null) {
			el.setAttribute("presetName", presetName);
		}
		Point position = device.getPosition();
		if(position != null) {
			el.setAttribute("position",
				String.valueOf(position.x) + ", " + String.valueOf(position.y)
			);
		}
		Properties props = device.getProperties();
		if(props != null) {
			// Copying the Properties into a TreeMap writes the property elements in sorted key
			// order, so saving the same settings twice gives the same output.
			TreeMap map = new TreeMap(props);
			for(Iterator i = map.entrySet().iterator(); i.hasNext();) {
				Map.Entry me = (Map.Entry) i.next();
				Element prop = createPropertyElement(doc, me, "property");
				if(prop != null) {
					el.appendChild(prop);
				}
			}
		}
		Control[] controls = device.getControls();
		if(controls != null) {
			int num = controls.length;
			for(int i = 0; i < num; i++) {
				Control control = controls[i];
				if(control != null) {
					// A failure while reading one control is logged and that control is left out,
					// so the remaining controls and the ports are still saved.
					try {
						Element ctrl = createControlElement(doc, control, "control");
						if(ctrl != null) {
							el.appendChild(ctrl);
						}
					} catch(Throwable e) {
						logger.log(Level.SEVERE, e.getMessage(), e);
					}
				}
			}
		}

		// Real ports come first and missing ports follow. Both carry ids, so connections made to
		// either kind can be restored.
		Port[] ports = device.getPorts();
		for(int i = 0; i < ports.length; i++) {
			Port port = ports[i];
			Element elPort = createPortElement(doc, studio, device, port);
			if(elPort != null) {
				el.appendChild(elPort);
			}
		}
		ports = device.getMissingPorts();
		for(int i = 0; i < ports.length; i++) {
			Port port = ports[i];
			Element elPort = createPortElement(doc, studio, device, port);
			if(elPort != null) {
				el.appendChild(elPort);
			}
		}

		return el;
	}

	protected Element createPortElement(Document doc, DefaultStudio studio, Device device, Port port) {
		String portId = studio.getPortId(port);
		if(portId == null) {
			logger.warning("Missing port identifier: port=" + port + ", device=" + device);
		}
		String portName = port.getName();
		String portTitle = port.getTitle();
		PortType portType = port.getType();
		// The port type must be non-null here. The name is passed through String.valueOf, so a
		// null type name is written as "null".
		String portTypeName = portType.getName();
		Element el = doc.createElement("port");
		el.setAttribute("id", String.valueOf(portId));
		el.setAttribute("type", String.valueOf(portTypeName));
		el.setAttribute("name", String.valueOf(portName));
		if(portTitle != null) {
			el.setAttribute("title", portTitle);
		}

		return el;
	}

	protected Element createConnectionElement(Document doc, DefaultStudio studio, Connection conn) {
		Port sourcePort = conn.getSource();
		String sourcePortId = studio.getPortId(sourcePort);
		Port targetPort = conn.getTarget();
		String targetPortId = studio.getPortId(targetPort);

		Element el = doc.createElement("connection");
		// Ports without an id produce the text "null". On load that text is looked up like any
		// other id and is logged as missing unless some port was saved with that same text as its
		// id.
		el.setAttribute("sourcePortId", String.valueOf(sourcePortId));
		el.setAttribute("targetPortId", String.valueOf(targetPortId));

		return el;
	}

	protected Element createPresetElement(Document doc, DefaultStudio studio, Preset preset) {
		Element el = doc.createElement("preset");
		// Each null field is written as the text "null". loadPreset reads those attributes back as
		// that text, not as null.
		el.setAttribute("name", String.valueOf(preset.getPresetName()));
		el.setAttribute("deviceName", String.valueOf(preset.getDeviceName()));
		el.setAttribute("providerName", String.valueOf(preset.getProviderName()));
		Properties props = preset.getProperties();
		if(props != null) {
			TreeMap map = new TreeMap(props);
			for(Iterator i = map.entrySet().iterator(); i.hasNext();) {
				Map.Entry me = (Map.Entry) i.next();
				Element prop = createPropertyElement(doc, me, "property");
				if(prop != null) {
					el.appendChild(prop);
				}
			}
		}
		Map controlMap = preset.getControls();
		if(controlMap != null) {
			TreeMap map = new TreeMap(controlMap);
			for(Iterator i = map.entrySet().iterator(); i.hasNext();) {
				Map.Entry me = (Map.Entry) i.next();
				// Controls go through the map-entry overload, so values are written with
				// String.valueOf just like live controls. Sorting them by name keeps the output
				// stable.
				Element prop = createControlElement(doc, me, "control");
				if(prop != null) {
					el.appendChild(prop);
				}
			}
		}

		return el;
	}

	/**
	 * Returns null when the key or the value is null. Every caller skips a null result, so such
	 * entries never reach the file.
	 */
	protected Element createPropertyElement(Document doc, Map.Entry entry, String tagName) {
		Object key = entry.getKey();
		Object value = entry.getValue();
		if(key != null && value != null) {
			Element el = doc.createElement(tagName);
			el.setAttribute("key", String.valueOf(key));
			el.setAttribute("value", String.valueOf(value));
			return el;
		}
		return null;
	}

	protected Element createControlElement(Document doc, Control control, String tagName) {
		String name = control.getName();
		Object value = control.getValue();

		Element el = doc.createElement(tagName);
		el.setAttribute("name", String.valueOf(name));
		el.setAttribute("value", String.valueOf(value));

		return el;
	}

	/**
	 * Unlike createPropertyElement, this never returns null: a null name or value is written as
	 * the text "null".
	 */
	protected Element createControlElement(Document doc, Map.Entry entry, String tagName) {
		Object name = entry.getKey();
		Object value = entry.getValue();

		Element el = doc.createElement(tagName);
		el.setAttribute("name", String.valueOf(name));
		el.setAttribute("value", String.valueOf(value));

		return el;
	}

	protected Element createLayoutElement(Document doc, DefaultStudio studio, Layout layout) {
		Element el = doc.createElement("layout");
		String id = studio.getLayoutId(layout);
		el.setAttribute("id", String.valueOf(id));
		el.setAttribute("name", String.valueOf(layout.getName()));
		String title = layout.getTitle();
		if(title != null) {
			el.setAttribute("title", String.valueOf(layout.getTitle()));
		}

		// Panels are visited by index in the layout's order. Null panels and panels that
		// createPanelElement rejects are skipped.
		int num = layout.getPanelCount();
		for(int i = 0; i < num; i++) {
			LayoutPanel panel = layout.getPanelAt(i);
			if(panel != null) {
				Element elPanel = createPanelElement(doc, studio, panel);
				if(elPanel != null) {
					el.appendChild(elPanel);
				}
			}
		}

		return el;
	}

	protected Element createPanelElement(Document doc, DefaultStudio studio, LayoutPanel panel) {
		Element el;
		Rectangle editorBounds;
		Rectangle detachedBounds;
		Device device = panel.getDevice();
		// Panels with no device or no device id are dropped, because loadPanel could not resolve
		// them to a device when the file is read again.
		if(device == null) {
			return null;
		}
		String deviceId = studio.getDeviceId(device);
		if(deviceId == null) {
			return null;
		}
		el = doc.createElement("panel");
		el.setAttribute("deviceId", deviceId);
		editorBounds = panel.getEditorBounds();
		if(editorBounds != null) {
			el.setAttribute("editorBounds", formatRectangle(editorBounds));
		}
		// The iconified flag is written only when the editor is visible, so an invisible but
		// iconified editor loads as not iconified.
		if(panel.isEditorVisible()) {
			el.setAttribute("editorVisible", String.valueOf(true));
			if(panel.isEditorIconified()) {
				el.setAttribute("editorIconified", String.valueOf(true));
			}
		}
		if(panel.isEditorDetached()) {
			el.setAttribute("editorDetached", String.valueOf(true));
		}
		detachedBounds = panel.getEditorDetachedBounds();
		if(detachedBounds != null) {
			el.setAttribute("editorDetachedBounds", formatRectangle(detachedBounds));
		}

		return el;
	}

	/**
	 * Opens the file and delegates to the stream overload. The finally block closes the stream
	 * whether parsing succeeds or throws.
	 */
	public void loadStudioConfig(DefaultStudio studio, File file) throws StudioException, IOException {
		FileInputStream fis = new FileInputStream(file);
		try {
			loadStudioConfig(studio, fis);
		} finally {
			fis.close();
		}
	}

	/**
	 * Parser configuration and SAX errors are rethrown as RuntimeException, so malformed XML does
	 * not show up as StudioException or IOException.
	 */
	public void loadStudioConfig(DefaultStudio studio, InputStream in) throws StudioException, IOException {
		try {
			DocumentBuilder builder = getDocumentBuilder();

			Document doc = builder.parse(in);

			NodeList list = doc.getChildNodes();
			int n = list.getLength();
			for(int i = 0; i < n; i++) {
				Node node = list.item(i);
				// Only top-level nodes are checked. Each one whose local name is "studio" is read
				// into the same studio; any other node is logged and skipped.
				if("studio".equals(node.getLocalName())) {
					readStudio(studio, node);
				} else {
					logger.warning("Unexpected element name: " + node.getLocalName());
				}
			}
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		} catch (SAXException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Answers only whether a top-level studio element exists. Malformed input does not return
	 * false: the SAX error is rethrown unchecked.
	 */
	public boolean isStudioFile(InputStream in) throws StudioException, IOException {
		try {
			DocumentBuilder builder = getDocumentBuilder();

			Document doc = builder.parse(in);

			NodeList list = doc.getChildNodes();
			int n = list.getLength();
			for(int i = 0; i < n; i++) {
				Node node = list.item(i);
				if("studio".equals(node.getLocalName())
						&& (node instanceof Element)) {
					return true;
				}
			}
			return false;
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		} catch (SAXException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns null when there is no studio element or when it has no comment attribute. An empty
	 * attribute is returned as an empty string.
	 */
	public String readStudioComment(InputStream in) throws StudioException, IOException {
		try {
			DocumentBuilder builder = getDocumentBuilder();

			Document doc = builder.parse(in);

			NodeList list = doc.getChildNodes();
			int n = list.getLength();
			for(int i = 0; i < n; i++) {
				Node node = list.item(i);
				if("studio".equals(node.getLocalName())
						&& (node instanceof Element)) {
					Element studioElement = (Element) node;
					return getAttribute(studioElement, "comment");
				}
			}
			return null;
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		} catch (SAXException e) {
			throw new RuntimeException(e);
		}
	}

	protected void readStudio(DefaultStudio studio, Node studioNode) throws StudioException {
		// The studio's current layout is removed before anything loads, so loaded layouts replace
		// it. It is kept in defaultLayout as a fallback.
		Layout defaultLayout = studio.getLayout();
		if(defaultLayout != null) {
			studio.removeLayout(defaultLayout);	// re-added below if no layout gets loaded
		}
		String layoutId = null;
		if(studioNode instanceof Element) {
			Element studioElement = (Element) studioNode;
			String comment = getAttribute(studioElement, "comment");
			studio.setComment(comment);
			// A malformed viewBounds value is logged and ignored, leaving the studio's previous
			// view bounds in place.
			String sViewBounds = getAttribute(studioElement, "viewBounds");
			if(sViewBounds != null) {
				try {
					studio.setViewBounds(parseRectangle(sViewBounds));
				} catch(Exception e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
			layoutId = getAttribute(studioElement, "layoutId");
		}
		if(logger.isLoggable(Level.FINE)) {
			logger.fine("Studio settings loaded: " + studio);
		}

		// At this point the studio has its comment and view bounds, but no devices, connections,
		// presets or layouts from the file have been loaded yet.
		if(postStudioSettingsHook != null) {
			postStudioSettingsHook.run();
		}

		if(logger.isLoggable(Level.FINE)) {
			logger.fine("Loading devices: " + studio);
		}
		LinkedList deviceList = new LinkedList();
		Map deviceMap = new HashMap();
		NodeList list = studioNode.getChildNodes();
		int n = list.getLength();
		for(int i = 0; i < n; i++) {
			Node node = list.item(i);
			if(node instanceof Element) {
				Element el = (Element) node;
				String name = el.getNodeName();
				// Elements are handled in document order. A connection listed before the devices
				// that own its ports finds no port in loadedPortsById and is dropped, and the same
				// applies to panels that come before their device.
				if("device".equals(name)) {
					Device device = loadDevice(studio, el);
					if(device != null) {
						deviceList.add(device);
						String devId = studio.getDeviceId(device);
						if(devId != null) {
							deviceMap.put(devId, device);
						}
					}
				} else if("connection".equals(name)) {
					loadConnection(studio, el);
				} else if("preset".equals(name)) {
					loadPreset(studio, el);
				} else if("layout".equals(name)) {
					loadLayout(studio, el);
				} else {
					logger.warning("Unexpected element name: " + name);
				}
			}
		}
		if(logger.isLoggable(Level.FINE)) {
			logger.fine("Devices loaded: " + deviceList.size());
		}
		int addedDeviceCount = 0;
		Device device;
		// Devices are registered during loadDevice, so each one is unregistered before being
		// added. A device that fails to add is logged and skipped, and the remaining devices are
		// still added.
		for(Iterator iter = deviceList.iterator(); iter.hasNext();) {
			device = (Device) iter.next();
			try {
				studio.unregisterDevice(device);
				studio.addDevice(device);
				addedDeviceCount++;
				if(logger.isLoggable(Level.FINE)) {
					logger.fine("Device added: " + device);
				}
			} catch(Throwable e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		if(logger.isLoggable(Level.FINE)) {
			logger.fine("Devices added: " + addedDeviceCount);
		}
		// Validation runs only after every device has been added, so each call sees the complete
		// set of devices.
		for(Iterator i = deviceList.iterator(); i.hasNext();) {
			device = (Device) i.next();
			studio.validateDevice(device);
		}

		// The layout whose id equals the saved layoutId wins. If ids repeat, the last match in
		// layout order is kept.
		Layout layout = null;
		for(int i = 0, num = studio.getLayoutCount(); i < num; i++) {
			Layout lay = studio.getLayoutAt(i);
			if(lay != null) {
				if(layoutId != null && layoutId.equals(studio.getLayoutId(lay))) {
					layout = lay;
				}
			}
		}

		// Fallback order: the first loaded layout, then the layout removed at the start, re-added,
		// then a newly created default layout.
		if(layout == null) {
			if(studio.getLayoutCount() > 0) {
				layout = studio.getLayoutAt(0);
			}
			if(layout == null) {
				layout = defaultLayout;
				if(layout == null) {
					layout = loadDefaultLayout(studio);
				} else {
					studio.addLayout(layout);
				}
			}
		}
		studio.setLayout(layout);
		if(logger.isLoggable(Level.FINE)) {
			logger.fine("Studio loaded: " + studio);
		}
	}

	/**
	 * Creates the device through its provider, or a MissingDevice if none can be made. It then
	 * applies title, preset name, position, properties and control values, matches saved ports by
	 * name and creates missing ports for the rest. Finally it records the ids, loads any legacy
	 * panel and registers the device. Provider and creation errors are collected and reported
	 * against the device once it exists.
	 */
	protected Device loadDevice(DefaultStudio studio, Element elDevice) throws StudioException {
		String deviceId = getAttribute(elDevice, "id");
		// A device element without an id uses the null key, so only the first such device loads
		// and any later one is rejected as a duplicate.
		if(loadedDevicesById.containsKey(deviceId)) {
			logger.warning("Duplicate device id: " + deviceId);
			return null;
		}
		String providerName = getAttribute(elDevice, "provider");
		String deviceName = getAttribute(elDevice, "name");
		String deviceTitle = getAttribute(elDevice, "title");
		boolean enabled = true;
		String sEnabled = getAttribute(elDevice, "enabled");
		if(sEnabled != null) {
			// Boolean.valueOf is true only for "true", ignoring case. Any other value, such as
			// "yes", disables the device.
			enabled = Boolean.valueOf(sEnabled).booleanValue();
		}
		String presetName = getAttribute(elDevice, "presetName");
		Point position = null;
		String sPos = getAttribute(elDevice, "position");
		if(sPos != null) {
			try {
				position = parsePoint(sPos);
			} catch(Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		// An editorBounds attribute on the device element itself marks the older format, where
		// panel settings sat on the device. It is turned into a panel further down.
		boolean legacyLayout = false;
		String s = getAttribute(elDevice, "editorBounds");
		if(s != null) {
			legacyLayout = true;
		}

		if(logger.isLoggable(Level.FINE)) {
			logger.fine("Loading Device: id=" + deviceId
				+ ", name=" + deviceName
				+ ", title=" + deviceTitle
				+ ", provider=" + providerName
				+ ", enabled=" + enabled
				+ ", position=" + position
			);
		}
		Properties devProps = new Properties();
		Map devControls = new HashMap();
		Map portInfoByName = new HashMap();
		Port[] ports;
		List portInfoList = new LinkedList();
		NodeList list = elDevice.getChildNodes();
		int n = list.getLength();
		for(int i = 0; i < n; i++) {
			Node node = list.item(i);
			if(node instanceof Element) {
				Element el = (Element) node;
				String name = el.getNodeName();
				if("property".equals(name)) {
					String key = getAttribute(el, "key");
					String value = getAttribute(el, "value");
					if(logger.isLoggable(Level.FINER)) {
						logger.finer(" - Property: key=" + key + ", value=" + value);
					}
					if(key != null) {
						devProps.put(key, value);
					}
				} else if("control".equals(name)) {
					name = getAttribute(el, "name");
					String value = getAttribute(el, "value");
					if(logger.isLoggable(Level.FINER)) {
						logger.finer(" - Control: name=" + name + ", value=" + value);
					}
					if(name != null) {
						devControls.put(name, value);
					}
				} else if("port".equals(name)) {
					String portId = getAttribute(el, "id");
					String portType = getAttribute(el, "type");
					String portName = getAttribute(el, "name");
					String portTitle = getAttribute(el, "title");
					if(logger.isLoggable(Level.FINER)) {
						logger.finer(" - Port: id=" + portId
							+ ", type=" + portType
							+ ", name=" + portName
						);
					}
					PortInfo portInfo = new PortInfo();
					portInfo.portId = portId;
					portInfo.portType = portType;
					portInfo.portName = portName;
					portInfo.portTitle = portTitle;
					portInfoList.add(portInfo);
					// Only the last port with a given name is kept by name. An earlier port with
					// the same name stays in portInfoList, cannot be matched, and becomes a
					// missing port.
					portInfoByName.put(portName, portInfo);
				} else {
					logger.warning("Unexpected element name: " + name);
				}
			}
		}

		LinkedList deviceErrors = new LinkedList();

		// A registry lookup failure is recorded rather than thrown, and the device continues as a
		// MissingDevice with a null provider.
		DeviceProvider provider = null;
		try {
			DeviceRegistry registry = null;
			registry = studio.getDeviceRegistry();
			if(registry != null) {
				provider = registry.getDeviceProvider(providerName);
			}
		} catch(Throwable e) {
			LogRecord record = new LogRecord(Level.SEVERE, e.getMessage());
			record.setThrown(e);
			logger.log(record);
			deviceErrors.add(record);
		}
		if(logger.isLoggable(Level.FINER)) {
			logger.finer("Creating device: " + deviceName + " -> " + provider);
		}
		Device device = null;
		// Takes the first DeviceInfo whose device name matches and for which createDevice returns
		// non-null. An exception in one attempt stops the search for the rest.
		if(deviceName != null && provider != null) {
			try {
				DeviceInfo[] infos = provider.getDeviceInfo();
				for(int i = 0; i < infos.length; i++) {
					DeviceInfo info = infos[i];
					if(deviceName.equals(info.getDeviceName())) {
						device = provider.createDevice(info);
						if(device != null) {
							break;
						}
					}
				}
			} catch(Throwable e) {
				LogRecord record = new LogRecord(Level.SEVERE, e.getMessage());
				record.setThrown(e);
				logger.log(record);
				deviceErrors.add(record);
			}
		}
		// A MissingDevice keeps the provider and device name, so createDeviceElement can write
		// them back unchanged on the next save.
		if(device == null) {
			device = new MissingDevice(provider, deviceName);
		}
		// Recorded before the ports are processed, so a later device element with the same id is
		// rejected even if this device fails further on.
		loadedDevicesById.put(deviceId, device);
		if(logger.isLoggable(Level.FINER)) {
			logger.finer("Device created: " + deviceName + " -> " + device);
		}

		device.setPresetName(presetName);
		if(deviceTitle != null) {
			device.setTitle(deviceTitle);
		}
		if(position != null) {
			studio.setDevicePosition(device, position.x, position.y);
		}

		if(logger.isLoggable(Level.FINER)) {
			logger.finer("Initializing device: " + device);
		}
		// Properties and controls are applied while the device is registered with the studio, and
		// it is unregistered again before its ports and ids are set.
		studio.registerDevice(device);
		device.setProperties(devProps);
		if(!devControls.isEmpty()) {
			for(Iterator i = devControls.entrySet().iterator(); i.hasNext();) {
				Map.Entry me = (Map.Entry) i.next();
				String name = (String) me.getKey();
				Object value = me.getValue();
				Control control = device.getControl(name);
				// A saved control the device no longer has becomes a MissingControl that holds its
				// value, and it is handed to the studio instead of being dropped.
				if(control == null) {
					MissingControl missingControl = new MissingControl(name);
					missingControl.setValue(value);
					studio.addMissingControl(missingControl, device);
					continue;
				}
				try {
					control.setValue(value);
				} catch(Throwable e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
					LogRecord record = new LogRecord(Level.SEVERE, e.getMessage());
					record.setThrown(e);
					studio.reportDeviceError(device, record);
				}
			}
		}
		studio.unregisterDevice(device);
		if(logger.isLoggable(Level.FINER)) {
			logger.finer("Device initialized: " + device);
		}

		// Matching is by port name, not by saved id. The saved id and title are then moved onto
		// the live port, so connections that refer to that id find this port.
		ports = device.getPorts();
		for(int i = 0; i < ports.length; i++) {
			Port port = ports[i];
			String portName = port.getName();
			PortInfo portInfo = (PortInfo) portInfoByName.remove(portName);
			if(portInfo != null) {
				portInfoList.remove(portInfo);	// port loaded, don't need missing port
				String portId = portInfo.portId;
				loadedPortsById.put(portId, port);
				studio.setPortId(port, portId);
				port.setTitle(portInfo.portTitle);
			}
		}
		for(Iterator i = portInfoList.iterator(); i.hasNext();) {
			PortInfo portInfo = (PortInfo) i.next();
			String portId = portInfo.portId;
			String portName = portInfo.portName;
			String portTypeName = portInfo.portType;
			String portTitle = portInfo.portTitle;
			if(logger.isLoggable(Level.FINER)) {
				logger.finer("Missing port: id=" + portId
					+ ", name=" + portName
					+ ", type=" + portTypeName
					+ ", device=" + device
				);
			}
			// The type name picks a side for the missing port. "AudioInput" lowercases to
			// "audioinput", which contains "input", so the port goes WEST. A name containing both
			// words also goes WEST because input is checked first, and a name with neither gets no
			// constraint.
			Object prefLayoutConstraint = null;
			if(portTypeName != null) {
				if(portTypeName.toLowerCase().indexOf("input") >= 0) {
					prefLayoutConstraint = BorderLayout.WEST;
				} else if(portTypeName.toLowerCase().indexOf("output") >= 0) {
					prefLayoutConstraint = BorderLayout.EAST;
				}
			}

			String tooltip = "Missing port type: " + portTypeName;
			PortType portType = studio.createMissingPortType(portTypeName, tooltip, prefLayoutConstraint);
			tooltip = "Missing port: " + portName;
			// If createMissingPort returns null, the id stays unmapped and connections that use it
			// are dropped with a warning.
			Port port = studio.createMissingPort(device, portType, portName, portTitle, tooltip);
			if(port != null) {
				loadedPortsById.put(portId, port);
				studio.setPortId(port, portId);
			}
		}

		// The id is set after the ports are processed and before the device is registered again at
		// the end of this method.
		if(deviceId != null) {
			studio.setDeviceId(device, deviceId);
		}

		// The position is applied a second time after the ports are created. An earlier call with
		// the same values was made before registration.
		if(position != null) {
			studio.setDevicePosition(device, position.x, position.y);
		}

		// Legacy panel settings go into the studio's current layout, or into a newly created
		// default layout if there is none.
		if(legacyLayout) {
			Layout layout = studio.getLayout();
			if(layout == null) {
				layout = loadDefaultLayout(studio);
			}
			loadPanel(studio, layout, elDevice, device);
		}

		studio.registerDevice(device);
		if(!enabled) {
			studio.disableDevice(device);
		}
		if(logger.isLoggable(Level.FINE)) {
			logger.fine("Device loaded: id=" + deviceId
				+ ", name=" + deviceName
				+ ", title=" + deviceTitle
				+ " -> " + device
			);
		}
		// Errors gathered before the device existed are reported only now, so each one is attached
		// to the final device, usually a MissingDevice.
		if(!deviceErrors.isEmpty()) {
			for(Iterator errorIter = deviceErrors.iterator();
					errorIter.hasNext();) {
				LogRecord record = (LogRecord) errorIter.next();
				studio.reportDeviceError(device, record);
			}
		}
		return device;
	}

	/**
	 * Returns null when either port id is unknown. Otherwise the pair always becomes a connection,
	 * either a live one or one recorded as invalid.
	 */
	protected Connection loadConnection(DefaultStudio studio, Element el) throws StudioException {
		String sourcePortId = getAttribute(el, "sourcePortId");
		String targetPortId = getAttribute(el, "targetPortId");
		if(logger.isLoggable(Level.FINER)) {
			logger.finer("Loading Connection: sourcePortId=" + sourcePortId
				+ ", targetPortId=" + targetPortId
			);
		}
		Port sourcePort = getLoadedPort(sourcePortId);
		if(sourcePort == null) {
			logger.warning("Missing source port for id: " + sourcePortId);
			return null;
		}
		Port targetPort = getLoadedPort(targetPortId);
		if(targetPort == null) {
			logger.warning("Missing target port for id: " + targetPortId);
			return null;
		}
		// A missing port with no device yet is attached to its owner in the studio first, so it
		// can appear as an end of an invalid connection.
		if(sourcePort.getDevice() == null
				&& sourcePort instanceof MissingPort) {
			MissingPort mp = (MissingPort) sourcePort;
			studio.addMissingPort(mp, mp.getOwner());
		}
		if(targetPort.getDevice() == null
				&& targetPort instanceof MissingPort) {
			MissingPort mp = (MissingPort) targetPort;
			studio.addMissingPort(mp, mp.getOwner());
		}
		// Connectability is checked in both directions. If either direction fails, or connect
		// throws, the pair is kept as an invalid connection rather than lost.
		if(!sourcePort.isConnectable(targetPort)) {
			if(logger.isLoggable(Level.FINER)) {
				logger.finer("Ports are not connectable: " + sourcePort + ", " + targetPort);
			}
			return studio.addInvalidConnection(sourcePort, targetPort);
		}
		if(!targetPort.isConnectable(sourcePort)) {
			if(logger.isLoggable(Level.FINER)) {
				logger.finer("Ports are not connectable: " + targetPort + ", " + sourcePort);
			}
			return studio.addInvalidConnection(sourcePort, targetPort);
		}
		try {
			return studio.connect(sourcePort, targetPort);
		} catch(Throwable e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			return studio.addInvalidConnection(sourcePort, targetPort);
		}
	}

	/**
	 * Presets are stored without checking them against any loaded device or provider. Only a
	 * missing name causes the preset to be skipped.
	 */
	protected Preset loadPreset(DefaultStudio studio, Element elPreset) throws StudioException {
		String presetName = getAttribute(elPreset, "name");
		if(presetName == null) {
			logger.warning("Missing preset name: " + elPreset);
			return null;
		}
		String deviceName = getAttribute(elPreset, "deviceName");
		String providerName = getAttribute(elPreset, "providerName");

		if(logger.isLoggable(Level.FINER)) {
			logger.finer("Loading Preset: name=" + presetName
				+ ", device=" + deviceName
				+ ", provider=" + providerName
			);
		}
		Properties properties = new Properties();
		Map controlMap = new HashMap();
		NodeList list = elPreset.getChildNodes();
		int n = list.getLength();
		for(int i = 0; i < n; i++) {
			Node node = list.item(i);
			if(node instanceof Element) {
				Element el = (Element) node;
				String name = el.getNodeName();
				if("property".equals(name)) {
					String key = getAttribute(el, "key");
					String value = getAttribute(el, "value");
					if(logger.isLoggable(Level.FINER)) {
						logger.finer(" - Property: key=" + key
							+ ", value=" + value
						);
					}
					if(key != null) {
						properties.put(key, value);
					}
				} else if("control".equals(name)) {
					name = getAttribute(el, "name");
					String value = getAttribute(el, "value");
					if(logger.isLoggable(Level.FINER)) {
						logger.finer(" - Control: name=" + name
							+ ", value=" + value
						);
					}
					if(name != null) {
						controlMap.put(name, value);
					}
				} else {
					logger.warning("Unexpected element name: " + name);
				}
			}
		}
		Preset preset = new Preset();
		preset.setPresetName(presetName);
		preset.setDeviceName(deviceName);
		preset.setProviderName(providerName);
		preset.setProperties(properties);
		preset.setControls(controlMap);
		studio.addPreset(preset);
		return preset;
	}

	/**
	 * Creates a layout with fixed id and name, then adds it to the studio and makes it the current
	 * layout. Callers use it when no other layout is available.
	 */
	protected Layout loadDefaultLayout(DefaultStudio studio) throws StudioException {
		String layoutId = "layout1";
		String layoutName = "Layout 1";

		Layout layout = new Layout(layoutName);
		studio.setLayoutId(layout, layoutId);
		studio.addLayout(layout);
		studio.setLayout(layout);

		return layout;
	}

	protected Layout loadLayout(DefaultStudio studio, Element elLayout) throws StudioException {
		String layoutId = getAttribute(elLayout, "id");
		if(layoutId == null) {
			logger.warning("Missing layout id: " + elLayout);
			return null;
		}
		String layoutName = getAttribute(elLayout, "name");
		if(layoutName == null) {
			logger.warning("Missing layout name: " + elLayout);
			return null;
		}
		String layoutTitle = getAttribute(elLayout, "title");

		// The id is set before the panels are read, and the layout is added to the studio only
		// after all of them are loaded.
		Layout layout = new Layout(layoutName);
		layout.setName(layoutName);
		layout.setTitle(layoutTitle);
		studio.setLayoutId(layout, layoutId);

		NodeList list = elLayout.getChildNodes();
		int n = list.getLength();
		for(int i = 0; i < n; i++) {
			Node node = list.item(i);
			if(node instanceof Element) {
				Element el = (Element) node;
				String name = el.getNodeName();
				if("panel".equals(name)) {
					loadPanel(studio, layout, el);
				} else {
					logger.warning("Unexpected element name: " + name);
				}
			}
		}

		// A layout that is missing its id or name returns null earlier and is never added.
		studio.addLayout(layout);
		return layout;
	}

	/**
	 * The panel is skipped when its deviceId is absent or does not match a device already loaded
	 * from this file.
	 */
	protected LayoutPanel loadPanel(DefaultStudio studio, Layout layout, Element elPanel) throws StudioException {
		String deviceId = getAttribute(elPanel, "deviceId");
		if(deviceId == null) {
			return null;
		}
		Device device = (Device) loadedDevicesById.get(deviceId);
		if(device == null) {
			return null;
		}
		return loadPanel(studio, layout, elPanel, device);
	}

	/**
	 * Every attribute is optional. The flags default to false, and unparsable bounds are logged
	 * and left as null.
	 */
	protected LayoutPanel loadPanel(DefaultStudio studio, Layout layout, Element elPanel, Device device) throws StudioException {
		if(device == null) {
			return null;
		}
		Rectangle editorBounds = null;
		String s = getAttribute(elPanel, "editorBounds");
		if(s != null) {
			try {
				editorBounds = parseRectangle(s);
			} catch(Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		boolean editorVisible = false;
		s = getAttribute(elPanel, "editorVisible");
		if(s != null) {
			editorVisible = Boolean.valueOf(s).booleanValue();
		}
		boolean editorIconified = false;
		s = getAttribute(elPanel, "editorIconified");
		if(s != null) {
			editorIconified = Boolean.valueOf(s).booleanValue();
		}
		boolean editorDetached = false;
		s = getAttribute(elPanel, "editorDetached");
		if(s != null) {
			editorDetached = Boolean.valueOf(s).booleanValue();
		}
		Rectangle editorDetachedBounds = null;
		s = getAttribute(elPanel, "editorDetachedBounds");
		if(s != null) {
			try {
				editorDetachedBounds = parseRectangle(s);
			} catch(Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}

		LayoutPanel panel = new LayoutPanel(device);
		panel.setEditorBounds(editorBounds);
		panel.setEditorVisible(editorVisible);
		panel.setEditorIconified(editorIconified);
		panel.setEditorDetached(editorDetached);
		panel.setEditorDetachedBounds(editorDetachedBounds);
		layout.addPanel(panel);
		return panel;
	}

	/**
	 * Returns null for an unknown id or a null id, unless a port was stored under null.
	 */
	private Port getLoadedPort(String portId) throws StudioException {
		return (Port) loadedPortsById.get(portId);
	}

	/**
	 * The property is copied only when both key and value are present. Otherwise dest is left
	 * unchanged.
	 */
	protected void readProperty(Studio studio, Element el, Properties dest) {
		String key = getAttribute(el, "key");
		String value = getAttribute(el, "value");
		if(key != null && value != null) {
			dest.setProperty(key, value);
		}
	}

	/**
	 * Returns null when the attribute is absent. DOM's Element.getAttribute would return an empty
	 * string instead, and callers rely on null to mean absent.
	 */
	protected String getAttribute(Element el, String name) {
		Attr attr = el.getAttributeNode(name);
		if(attr == null) {
			return null;
		}
		return attr.getValue();
	}

	/**
	 * "100, 40" splits into 100 and 40 and becomes Point(100, 40). A different number of values
	 * throws IllegalArgumentException, and a non-numeric part throws NumberFormatException.
	 */
	public static Point parsePoint(String s) {
		if(s == null) {
			return null;
		}
		int[] arr = splitIntegers(s, ",");
		if(arr.length != 2) {
			throw new IllegalArgumentException("Invalid point format: " + s);
		}
		return new Point(arr[0], arr[1]);
	}

	/**
	 * Needs exactly four integers in x, y, width, height order, the same order formatRectangle
	 * writes.
	 */
	public static Rectangle parseRectangle(String s) {
		if(s == null) {
			return null;
		}
		int[] arr = splitIntegers(s, ",");
		if(arr.length != 4) {
			throw new IllegalArgumentException("Invalid rectangle format: " + s);
		}
		return new Rectangle(arr[0], arr[1], arr[2], arr[3]);
	}

	/**
	 * The rectangle must be non-null, and the output is always four comma-and-space separated
	 * integers.
	 */
	public static String formatRectangle(Rectangle r) {
		return String.valueOf(r.x) + ", " + String.valueOf(r.y)
				+ ", " + String.valueOf(r.width) + ", " + String.valueOf(r.height);
	}

	/**
	 * Empty tokens are skipped, so "1,,2" gives [1, 2], and each token is trimmed before parsing.
	 * An empty string gives an empty array, which the callers reject by length.
	 */
	public static int[] splitIntegers(String value, String delim) {
		StringTokenizer tok = new StringTokenizer(value, delim, false);
		ArrayList list = new ArrayList();
		while(tok.hasMoreTokens()) {
			list.add(tok.nextToken());
		}
		int num = list.size();
		int[] arr = new int[num];
		for(int i = 0; i < num; i++) {
			String s = (String) list.get(i);
			arr[i] = Integer.parseInt(s.trim());
		}
		return arr;
	}

	/**
	 * The builder is created once, with comments and ignorable whitespace dropped and namespaces
	 * on so that local-name checks work, and it is then cached for later parses.
	 */
	protected synchronized DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
		if(documentBuilder == null) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setIgnoringComments(true);
			factory.setIgnoringElementContentWhitespace(true);
			factory.setNamespaceAware(true);
			factory.setValidating(false);
			// do not resolve external entities or DTDs from loaded files
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);

			documentBuilder = factory.newDocumentBuilder();
		}
		return documentBuilder;
	}

	/**
	 * Replaces the cached builder, so later parses use the supplied configuration. Passing null
	 * makes the next getDocumentBuilder call build a new default one.
	 */
	protected synchronized void setDocumentBuilder(DocumentBuilder documentBuilder) {
		this.documentBuilder = documentBuilder;
	}
}
