/*
 * Saves a WaxLab studio setup to XML and loads it back: global properties, MIDI mappings and
 * triggers, the audio, MIDI, timecode and editor lines, and, when asked, the resources, models and
 * chunks that fill those lines. Saving runs saveStudioConfig → createWaxLabElement, which gives
 * every line an id and builds one element per line through the create*LineElement methods. An
 * optional pass then registers resources and models in id maps, so each is written once however
 * many chunks share it. Loading runs loadStudioConfig → readWaxLab, which walks the root's
 * children in document order, so resources must come before the models that use them, and lines
 * and models before their chunks; the writer emits them in exactly that order. Cross-line
 * references are kept as ids and resolved after the walk, and every recoverable failure is logged
 * and added to the shared errors list rather than thrown.
 */
package com.peltadex.waxlab.util;

import com.dravivik.util.FileLocator;
import com.dravivik.util.FileResource;
import com.dravivik.util.Platform;
import com.dravivik.util.Resource;
import com.dravivik.util.Tools;
import com.dravivik.util.URIResource;
import com.dravivik.util.URLResource;
import com.dravivik.util.media.MediaEntry;
import com.peltadex.editor.WaxEditorModel;
import com.peltadex.fader.FaderConfig;
import com.peltadex.fader.FaderCurve;
import com.peltadex.fader.impl.AbstractFaderCurve;
import com.peltadex.fader.impl.FaderCurveUtil;
import com.peltadex.fader.midi.DefaultMidiFaderConfig;
import com.peltadex.fader.midi.MidiFaderConfig;
import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.MidiTrigger;
import com.peltadex.model.AudioModel;
import com.peltadex.model.ChunkModel;
import com.peltadex.model.FaderModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.LineModel;
import com.peltadex.model.LineUtil;
import com.peltadex.model.MidiModel;
import com.peltadex.model.MidiTrack;
import com.peltadex.model.MutableLineChunk;
import com.peltadex.model.TimecodeModel;
import com.peltadex.model.impl.CachedFaderModel;
import com.peltadex.waxlab.AudioLine;
import com.peltadex.waxlab.AudioLineConfig;
import com.peltadex.waxlab.EditorLine;
import com.peltadex.waxlab.EditorLineConfig;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.MidiLine;
import com.peltadex.waxlab.MidiLineConfig;
import com.peltadex.waxlab.ScratchLine;
import com.peltadex.waxlab.TimecodeLine;
import com.peltadex.waxlab.TimecodeLineConfig;
import com.peltadex.waxlab.WaxLab;
import com.peltadex.waxlab.WaxLabPortInfo;
import com.peltadex.waxlab.impl.WaxLabDevice;
import com.peltadex.waxlab.impl.WaxLabLiveFeederResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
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
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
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
 * An instance is bound to one lab and one device and keeps state between calls: the port map, the
 * error list and two id counters, none of which is reset by a save. One instance should therefore
 * serve one save or one load if ids and errors are to reflect only that call.
 */
public class WaxLabXmlUtil {

    /**
     * Namespace of the root element; the prefix "tns" used with it must match the "tns:" in the
     * xsi:type values the line builders write.
     */
    public static final String NAMESPACE = "https://vendor.example/studio/";

    /**
     * Written verbatim as the root's xsi:schemaLocation value: a namespace followed by a schema
     * file name, separated by a space.
     */
    public static final String XSD_URLS = "https://vendor.example/studio/ peltadex_waxlab_V1.xsd";

    /**
     * Sample type names written by formatSampleType for codes 1 to 5 and mapped back by
     * parseSampleType; any other code is written as its plain decimal number.
     */
    protected static final String SAMPLE_TYPE_SIGNED_16 = "PCM_SIGNED_16";

    protected static final String SAMPLE_TYPE_SIGNED_24 = "PCM_SIGNED_24";

    protected static final String SAMPLE_TYPE_SIGNED_32 = "PCM_SIGNED_32";

    protected static final String SAMPLE_TYPE_FLOAT_32 = "PCM_FLOAT_32";

    protected static final String SAMPLE_TYPE_FLOAT_64 = "PCM_FLOAT_64";

    /**
     * Frame type names for codes 1 and 2; formatFrameType and parseFrameType fall back to decimal
     * numbers for other codes.
     */
    protected static final String FRAME_TYPE_MONO = "mono";

    protected static final String FRAME_TYPE_STEREO = "stereo";

    /**
     * Values of a model element's "type" attribute: getModelType picks one from the model's class
     * when saving, and resolveModel dispatches on it when loading.
     */
    public static final String MODEL_TYPE_AUDIO = "audio";

    public static final String MODEL_TYPE_TIMECODE = "timecode";

    public static final String MODEL_TYPE_FADER = "fader";

    public static final String MODEL_TYPE_MIDI = "midi";

    public static final String MODEL_TYPE_EDITOR = "editor";

    /**
     * Resource "type" attribute values. File resources are saved with no type at all, and
     * resolveResource treats a missing type the same as "file"; "file" is also the element name
     * that readWaxLab takes as the combined resource-model-chunk form.
     */
    protected static final String RESOURCE_TYPE_LIVE = "live";

    protected static final String RESOURCE_TYPE_FILE = "file";

    protected static final String RESOURCE_TYPE_URL = "url";

    protected static final String RESOURCE_TYPE_URI = "uri";

    /**
     * Key prefixes that fold MIDI mappings and triggers into ordinary property elements; the
     * suffix is a three-digit index, and the reader strips the prefix and sorts on that suffix.
     */
    protected static final String PROPERTY_PREFIX_MIDI_MAPPING = "MidiActionMapping.";

    protected static final String PROPERTY_PREFIX_MIDI_TRIGGER = "MidiEventTrigger.";

    /**
     * Saved resource ids are this prefix followed by nextResourceId, e.g. "Res#1" for the first
     * resource registered.
     */
    protected static final String RESOURCE_ID_PREFIX = "Res#";

    protected static final String LIVE_FEED_RESOURCE = "LiveFeed";

    private static final Logger logger = Logger.getLogger(WaxLabXmlUtil.class
            .getName());

    private WaxLab waxLab;

    private WaxLabDevice waxLabDevice;

    /**
     * Maps port id to the device's port object; refilled at the start of readWaxLab and read by
     * parsePortIds to turn saved ids back into real ports.
     */
    private Map/* <String,WaxLabPortInfo> */waxLabPortMap;

    /**
     * Collects every recorded failure from saving and loading; nothing here clears it, so it grows
     * over the instance's lifetime.
     */
    private List/* <Throwable> */errors;

    /**
     * Counters behind "Model#n" and "Res#n" ids; they only increase, so a second save with the
     * same instance continues numbering where the first stopped.
     */
    private long nextModelId = 1;

    private long nextResourceId = 1;

    public WaxLabXmlUtil(WaxLab waxLab, WaxLabDevice waxLabDevice) {
        this.waxLab = waxLab;
        this.waxLabDevice = waxLabDevice;

        this.waxLabPortMap = new HashMap();
        this.errors = new LinkedList();
    }

    /**
     * Builds a namespace-aware DOM, lets createWaxLabElement fill it using the target file's
     * folder as the base for relative paths, and serializes it with indentation, overwriting the
     * file. Parser and transformer setup or transform failures are wrapped in RuntimeException,
     * while I/O errors from opening or writing the stream are thrown as IOException.
     */
    public void saveStudioConfig(File file, boolean includeModelFiles)
            throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            factory.setNamespaceAware(true);

            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.newDocument();

            Element elStudio = this.createWaxLabElement(doc, includeModelFiles,
                    file);
            doc.appendChild(elStudio);

            // Write the document to file.
            Source source = new DOMSource(doc);
            TransformerFactory transFactory = TransformerFactory.newInstance();
            Transformer trans = transFactory.newTransformer();
            // INDENT alone does not fix the indent width; the extra output property asks for two
            // spaces on transformers that recognise that key.
            trans.setOutputProperty(OutputKeys.INDENT, "yes");
            trans
                    .setOutputProperty(
                            "{http://xml.apache.org/xslt}indent-amount", "2");

            // Closing in finally releases the file handle even when transform throws; a failed
            // transform can leave a partly written file behind.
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
     * Assembles the root element: root attributes first, then element lists for properties,
     * resources, lines, models and chunks that are filled separately and appended in that fixed
     * order at the end. The id maps tie them together, so a chunk refers to its line and model by
     * id and a model to its resource by id. Line elements are always produced; resources that only
     * models need, plus models and chunks, are produced only when includeModelFiles is set.
     */
    protected Element createWaxLabElement(Document doc, boolean includeModelFiles, File waxLabFile) {
    	// May be null when the target file has no parent component (e.g. a bare "studio.xml");
    	// paths are then written without being made relative.
    	File baseDir = waxLabFile.getParentFile();
    	
        Element elStudio = doc.createElementNS(NAMESPACE, "waxlab");
        // Prefix chosen to match the "tns:" used in the xsi:type values of line elements.
        elStudio.setPrefix("tns");

        Attr attr = doc.createAttributeNS(
                "http://www.w3.org/2001/XMLSchema-instance",
                "xsi:schemaLocation");
        attr.setValue(XSD_URLS);
        elStudio.setAttributeNode(attr);

        // Without a content directory, resource paths are made relative to the saved file's folder
        // and no contentDirectory attribute is written. Otherwise the directory is stored relative
        // to that folder when it lies inside it: content /m/set/content under base /m/set becomes
        // "content/" with a trailing separator, and the same directory as base becomes ".".
        File contentDir = this.waxLab.getContentDirectory();
        if (contentDir == null) {
        	contentDir = baseDir;
        } else {
        	String contentDirPath = contentDir.getPath();
        	if (baseDir != null) {
        		contentDirPath = this.relativeDirectoryPath(contentDir, baseDir);
        	}
            File dirFile = new File(contentDirPath);
            // A path still absolute after the relative step lies outside the base folder; it is
            // stored as the path component of its file URI so the reader can rebuild it through a
            // URI.
            if (dirFile.isAbsolute()) {
            	contentDirPath = Tools.getFileURI(dirFile).getPath();
            }
            elStudio.setAttribute("contentDirectory", contentDirPath);
        }
        
        String clockType = this.waxLab.getClockType();
        if (clockType != null) {
        	elStudio.setAttribute("clockType", clockType);
        }

        WaxLabPortInfo clockAudioPort = this.waxLab.getClockAudioPort();
        String clockAudioPortId = (clockAudioPort == null) ? null
                : clockAudioPort.getId();
        if (clockAudioPortId != null) {
            elStudio.setAttribute("clockAudioPort", clockAudioPortId);
        }

        WaxLabPortInfo midiInputPort = this.waxLab.getMidiInputPort();
        String midiInputPortId = (midiInputPort == null) ? null : midiInputPort
                .getId();
        if (midiInputPortId != null) {
            elStudio.setAttribute("midiInputPort", midiInputPortId);
        }

        WaxLabPortInfo midiOutputPort = this.waxLab.getMidiOutputPort();
        String midiOutputPortId = (midiOutputPort == null) ? null
                : midiOutputPort.getId();
        if (midiOutputPortId != null) {
            elStudio.setAttribute("midiOutputPort", midiOutputPortId);
        }

        // Elements are gathered into separate lists as they are found and appended only at the
        // end, so the document order stays properties, resources, lines, models, chunks whatever
        // order they were discovered in.
        LinkedList propertyElements = new LinkedList();
        LinkedList resourceElements = new LinkedList();
        LinkedList lineElements = new LinkedList();
        LinkedList modelElements = new LinkedList();
        LinkedList chunkElements = new LinkedList();

        // HashMap keys use the objects' own equals and hashCode, so one line, model or resource
        // shared by several chunks maps to a single id.
        Map line2IdMap = new HashMap();
        Map model2IdMap = new HashMap();
        Map resource2IdMap = new HashMap();

        // Process custom properties.
        {
            // Property iteration follows the Properties hash order, so the order of saved property
            // elements is not stable across runs.
            Properties props = this.waxLab.getProperties();
            for (Iterator i = props.entrySet().iterator(); i.hasNext();) {
                Map.Entry me = (Map.Entry) i.next();
                String key = String.valueOf(me.getKey());
                String value = String.valueOf(me.getValue());

                Element elProp = this.createPropertyElement(doc, "property",
                        key, value);
                if (elProp != null) {
                    propertyElements.add(elProp);
                }
            }
        } /* end: custom properties */

        // Process MIDI controller mappings.
        {
            // Null entries are skipped but still use up their index, so keys can have gaps (000,
            // 001, 003); the reader sorts the suffixes and drops the gaps, keeping relative order.
            MidiMapping[] midiMappings = this.waxLab.getMidiMappings();
            if (midiMappings != null) {
                for (int i = 0; i < midiMappings.length; i++) {
                    MidiMapping mam = midiMappings[i];
                    if (mam != null) {
                        // Adding 1000 and dropping the first digit zero-pads the index to three
                        // digits: i = 7 gives "1007", then "007", so "MidiActionMapping.007".
                        // String sorting of these suffixes on load then matches array order for
                        // indexes 0 to 999.
                        String key = PROPERTY_PREFIX_MIDI_MAPPING
                                + String.valueOf(1000 + i).substring(1);
                        String value = this.formatMidiMapping(mam);

                        Element elProp = this.createPropertyElement(doc,
                                "property", key, value);
                        if (elProp != null) {
                            propertyElements.add(elProp);
                        }
                    }
                }
            }
        } /* end: midi action mappings */

        // Process MIDI trigger mappings.
        {
            MidiTrigger[] midiTriggers = this.waxLab.getMidiTriggers();
            if (midiTriggers != null) {
                for (int i = 0; i < midiTriggers.length; i++) {
                    MidiTrigger trigger = midiTriggers[i];
                    if (trigger != null) {
                        String key = PROPERTY_PREFIX_MIDI_TRIGGER
                                + String.valueOf(1000 + i).substring(1);
                        String value = this.formatMidiTrigger(trigger);

                        Element elProp = this.createPropertyElement(doc,
                                "property", key, value);
                        if (elProp != null) {
                            propertyElements.add(elProp);
                        }
                    }
                }
            }
        } /* end: midi event triggers */

        // Create new line ids.
        Line[] lines = this.waxLab.getLines();
        // Ids are assigned to every line before any element is built, because a timecode line
        // refers to other lines (fader MIDI line, pitch line) by id and those may come later in
        // the array. Ids are 1-based by array position, so an unsupported line still takes a
        // number and later lines keep theirs.
        for (int i = 0; i < lines.length; i++) {
            Line line = lines[i];

            String lineId = "Line#" + (i + 1);
            line2IdMap.put(line, lineId);
        }

        // Process lines.
        for (int i = 0; i < lines.length; i++) {
            Line line = lines[i];

            String lineId = (String) line2IdMap.get(line);
            Element elLine;
            // The first matching instanceof wins. Timecode and editor builders also receive the
            // content directory and the shared resource map and list, because a timecode line's
            // scratch audio resource is registered in the same table as model resources and may
            // share an id with them.
            if (line instanceof AudioLine) {
                elLine = this.createAudioLineElement(doc, (AudioLine) line,
                        lineId);
            } else if (line instanceof MidiLine) {
                elLine = this.createMidiLineElement(doc, (MidiLine) line,
                        lineId);
            } else if (line instanceof TimecodeLine) {
                elLine = this.createTimecodeLineElement(doc,
                        (TimecodeLine) line, lineId, contentDir, line2IdMap,
                        resource2IdMap, resourceElements);
            } else if (line instanceof EditorLine) {
                elLine = this.createEditorLineElement(doc, (EditorLine) line,
                        lineId, contentDir, line2IdMap,
                        resource2IdMap, resourceElements);
            } else {
                // Unsupported lines produce no element but keep their reserved id; chunks of such
                // a line are still written in the model pass, pointing at a line id the reader
                // will not find.
                if (logger.isLoggable(Level.WARNING)) {
                    logger.warning("Unsupported line type: "
                            + line.getClass());
                }
                continue;
            }
            if (elLine != null) {
                lineElements.add(elLine);
            }
        } /* end: lines */

        // Model pass: for each chunk it finds the model's type and resource, registers the
        // resource and the model once each, and writes one chunk element linking line id, model id
        // and both offset ranges.
        if (includeModelFiles) {
            for (int i = 0; i < lines.length; i++) {
                Line line = lines[i];
                String lineId = (String) line2IdMap.get(line);

                ChunkModel chunkModel = line.getChunkModel();
                // The array is sized from getChunkCount so getChunks can fill it directly.
                LineChunk[] lineChunks = chunkModel.getChunks(new LineChunk[chunkModel.getChunkCount()]);
                for (int k=0; k<lineChunks.length; k++) {
                	LineChunk lineChunk = lineChunks[k];

	                long chunkOfs = lineChunk.getChunkOfs();
	                long chunkEnd = lineChunk.getChunkEnd();
	                long modelOfs = lineChunk.getModelOfs();
	                long modelEnd = lineChunk.getModelEnd();
	
	                LineModel lineModel = lineChunk.getLineModel();
	                String modelType = null;
	                Resource resource = null;
	                String[] trackIds = null;
	                String modelName = null;
	                // A chunk is written only when its model exists, has a known type and has a
	                // resource; a null model, an unknown type (recorded as an error) or a null
	                // resource (logged) leave modelId null, and the chunk is dropped.
	                if (lineModel != null) {
	                    modelType = this.getModelType(lineModel);
	                    if (modelType == null) {
	                        Exception e = new IOException(
	                                "Unsupported model type: model=" + lineModel
	                                        + ", chunk=" + lineChunk);
	                        logger.log(Level.SEVERE, e.getMessage(), e);
	                        errors.add(e);
	                    } else {
	                        resource = lineModel.getResource();
	                        trackIds = lineModel.getTrackIds();
	                        modelName = lineModel.getName();
	                        if (resource == null) {
		                        logger.info("FIXME"
		                        		+ " line=" + line.getName()
		                        		+ ", lineChunk=" + lineChunk
		                        		+ ", lineModel=" + lineModel
		                        		+ ", resource=" + resource);
	                        }
	                    }
	                }
	                
	                String resourceId = null;
	                // The first sighting of a resource takes the next counter value and emits its
	                // element; later chunks on the same resource reuse the id. Scratch resources
	                // of timecode lines were registered during the line pass, so they hold the
	                // lowest numbers.
	                if (resource != null) {
	                    resourceId = (String) resource2IdMap.get(resource);
	                    if (resourceId == null) {
	                    	resourceId = RESOURCE_ID_PREFIX + this.nextResourceId++;
	                    	resource2IdMap.put(resource, resourceId);
	
	                    	Element elResource = this.createResourceElement(doc, resourceId, resource, contentDir);
	                    	if (elResource != null) {
	                    		resourceElements.add(elResource);
	                    	}
	                    }
	                }
	
	                String modelId = null;
	                // Model ids are likewise created once per model object, so a model used by
	                // three chunks yields one model element and three chunk elements that all name
	                // it.
	                if ((modelType != null) && (resourceId != null)) {
	                    modelId = (String) model2IdMap.get(lineModel);
	                    if (modelId == null) {
	                    	modelId = "Model#" + this.nextModelId++;
	                        model2IdMap.put(lineModel, modelId);
	
	                        Element elModel = this.createModelElement(doc,
	                                modelId, modelType, resourceId, trackIds, modelName);
	                        if (elModel != null) {
	                            modelElements.add(elModel);
	                        }
	                    }
	                }
	
	                if (modelId != null) {
	                    Element elChunk = this.createChunkElement(doc, lineId,
	                            chunkOfs, chunkEnd, modelId, modelOfs,
	                            modelEnd);
	                    if (elChunk != null) {
	                        chunkElements.add(elChunk);
	                    }
	                }
                }
            }
        }

        // Assemble final document.
        {
            // WaxLab properties.
            for (Iterator i = propertyElements.iterator(); i.hasNext();) {
                // The five append loops below fix the document order that readWaxLab depends on,
                // since it resolves resource, line and model ids only against elements it has
                // already read.
                Element el = (Element) i.next();
                elStudio.appendChild(el);
            }

            // Resources.
            for (Iterator i = resourceElements.iterator(); i.hasNext();) {
                Element el = (Element) i.next();
                elStudio.appendChild(el);
            }

            // Lines.
            for (Iterator i = lineElements.iterator(); i.hasNext();) {
                Element el = (Element) i.next();
                elStudio.appendChild(el);
            }

            // Models
            for (Iterator i = modelElements.iterator(); i.hasNext();) {
                Element el = (Element) i.next();
                elStudio.appendChild(el);
            }

            // Model Chunks
            for (Iterator i = chunkElements.iterator(); i.hasNext();) {
                Element el = (Element) i.next();
                elStudio.appendChild(el);
            }
        } /* end: final assembly */

        return elStudio;
    }
    
    /**
     * Makes a file path relative to baseDir by text prefix on its parent folder: /a/b/c/x.wav with
     * base /a/b gives "c/x.wav". Both paths get a trailing separator before comparing, so
     * /a/bb/x.wav is not taken as inside /a/b. No canonicalization is done, so any other layout,
     * including mixed relative and absolute forms, returns the full path unchanged; a null file
     * gives null.
     */
    protected String relativeFilePath(File file, File baseDir) {
        if (file == null) {
        	return null;
        }
        if (baseDir != null) {
        	String basePath = baseDir.getPath();
        	if (!basePath.endsWith(File.separator)) {
        		basePath = basePath + File.separator;
        	}
        	File parentDir = file.getParentFile();
        	if (parentDir != null) {
        		String parentPath = parentDir.getPath();
        		if (!parentPath.endsWith(File.separator)) {
        			parentPath = parentPath + File.separator;
        		}
	        	if (parentPath.startsWith(basePath)) {
	        		String relativePath = parentPath.substring(basePath.length());
	        		return relativePath + file.getName();
	        	}
        	}
        }
        return file.getPath();
    }

    /**
     * Same prefix test for a directory, but the result keeps its trailing separator: /a/b/c under
     * /a/b gives "c/", and a directory equal to the base gives ".". A directory outside the base
     * returns its own path, and a null directory gives null.
     */
    protected String relativeDirectoryPath(File dir, File baseDir) {
        if (dir == null) {
        	return null;
        }
        if (baseDir != null) {
        	String basePath = baseDir.getPath();
        	if (!basePath.endsWith(File.separator)) {
        		basePath = basePath + File.separator;
        	}
        	String dirPath = dir.getPath();
    		if (!dirPath.endsWith(File.separator)) {
    			dirPath = dirPath + File.separator;
    		}
        	if (dirPath.startsWith(basePath)) {
        		String relativePath = dirPath.substring(basePath.length());
        		if (relativePath.length() < 1) {
        			relativePath = ".";
        		}
        		return relativePath;
        	}
        }
        return dir.getPath();
    }

    /**
     * Maps a model to its type name by the first instanceof that matches, in the order audio,
     * MIDI, fader, timecode, editor; null and unknown classes give null, which the save path
     * records as an error.
     */
    protected String getModelType(LineModel lineModel) {
        if (lineModel == null) {
            return null;
        } else if (lineModel instanceof AudioModel) {
            return MODEL_TYPE_AUDIO;
        } else if (lineModel instanceof MidiModel) {
            return MODEL_TYPE_MIDI;
        } else if (lineModel instanceof FaderModel) {
            return MODEL_TYPE_FADER;
        } else if (lineModel instanceof TimecodeModel) {
            return MODEL_TYPE_TIMECODE;
        } if (lineModel instanceof WaxEditorModel) {
            return MODEL_TYPE_EDITOR;
        } else {
            return null;
        }
    }

    /**
     * Picks the resource's saved form by trying, in order, live feed, file, URL and URI. A failure
     * in one step is logged and recorded, then the next step is tried. File resources get no type
     * attribute, and their path is made relative to baseDir. When every step fails the resource is
     * recorded as unsupported and null is returned, so no element is added.
     */
    protected Element createResourceElement(Document doc, String resourceId, Resource resource, File baseDir) {
        if (resource instanceof WaxLabLiveFeederResource) {
            String type = RESOURCE_TYPE_LIVE;
            // An empty path is still written because readWaxLab rejects any resource element
            // without a path attribute, even a live one.
            String path = "";
            return this.createResourceElement(doc, resourceId, type, path);
        }
        try {
            File file = resource.getFile();
            if (file != null) {
                String type = null;
                String path = this.relativeFilePath(file, baseDir);
                return this.createResourceElement(doc, resourceId, type, path);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            errors.add(e);
        }
        try {
            URL url = resource.getURL();
            if (url != null) {
                String type = RESOURCE_TYPE_URL;
                String path = url.toString();
                return this.createResourceElement(doc, resourceId, type, path);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            errors.add(e);
        }
        try {
            URI uri = resource.getURI();
            if (uri != null) {
                String type = RESOURCE_TYPE_URI;
                String path = uri.toString();
                return this.createResourceElement(doc, resourceId, type, path);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            errors.add(e);
        }
        Exception e = new IOException("Unsupported resource: " + resource);
        logger.log(Level.SEVERE, e.getMessage(), e);
        errors.add(e);
        return null;
    }

    /**
     * Writes id, optional type and path; a null type leaves the attribute out, which the reader
     * treats as a file resource.
     */
    protected Element createResourceElement(Document doc, String resourceId,
            String type, String path) {
        Element el = doc.createElement("resource");
        el.setAttribute("id", resourceId);
        if (type != null) {
            el.setAttribute("type", type);
        }
        el.setAttribute("path", path);
        return el;
    }

    /**
     * trackIds is written only for a non-empty array, as a comma list that skips nulls, and the
     * name only when it is non-empty; the reader restores both as null when absent.
     */
    protected Element createModelElement(Document doc, String modelId,
            String modelType, String resourceId, String[] trackIds, String modelName) {
        Element el = doc.createElement("model");
        el.setAttribute("id", modelId);
        el.setAttribute("type", modelType);
        el.setAttribute("resourceId", resourceId);
        if (trackIds != null) {
            int num = trackIds.length;
            if (num > 0) {
		        el.setAttribute("trackIds", this.formatTrackIds(trackIds));
            }
        }
        if ((modelName != null) && (modelName.length() > 0)) {
            el.setAttribute("name", modelName);
        }
        return el;
    }

    /**
     * All four offsets go through LineUtil.formatNanos, and the reader reverses them with
     * parseNanos; a chunk maps the line range chunkOfs..chunkEnd onto the model range
     * modelOfs..modelEnd.
     */
    protected Element createChunkElement(Document doc, String lineId,
            long chunkOfs, long chunkEnd, String modelId, long modelOfs,
            long modelEnd) {
        Element el = doc.createElement("chunk");
        		
        el.setAttribute("lineId", lineId);

        el.setAttribute("chunkOfs", this.formatNanos(chunkOfs));
        el.setAttribute("chunkEnd", this.formatNanos(chunkEnd));

        el.setAttribute("modelId", modelId);

        el.setAttribute("modelOfs", this.formatNanos(modelOfs));
        el.setAttribute("modelEnd", this.formatNanos(modelEnd));

        return el;
    }
    
    /**
     * Negative frame and sample types mean unset and are left out, so the reader keeps the
     * config's own values; port lists are always written, as "" when empty. backgroundShading
     * appears only when true, matching the reader's false default. Line properties are nested as
     * property child elements.
     */
    protected Element createAudioLineElement(Document doc, AudioLine line,
            String lineId) {
        AudioLineConfig config = line.getAudioLineConfig();

        Element el = doc.createElement("line");
        el.setAttribute("xsi:type", "tns:AudioLine");
        el.setAttribute("id", lineId);
        String name = line.getName();
        if (name != null) {
            el.setAttribute("name", name);
        }
        el.setAttribute("trackSize", Integer.toString(line.getTrackSize()));
        el.setAttribute("recordingEnabled", Boolean.toString(config
                .isRecordingEnabled()));
        int recFrameType = config.getRecordingFrameType();
        if (recFrameType >= 0) {
            el.setAttribute("recordingFrameType", this
                    .formatFrameType(recFrameType));
        }
        int recSampleType = config.getRecordingSampleType();
        if (recSampleType >= 0) {
            el.setAttribute("recordingSampleType", this
                    .formatSampleType(recSampleType));
        }
        el.setAttribute("recordingPorts", this.formatPortIds(config
                .getRecordingPorts()));
        el.setAttribute("playbackEnabled", Boolean.toString(config
                .isPlaybackEnabled()));
        int playFrameType = config.getPlaybackFrameType();
        if (playFrameType >= 0) {
            el
                    .setAttribute("playbackFrameType", this
                            .formatFrameType(playFrameType));
        }
        el.setAttribute("playbackPorts", this.formatPortIds(config
                .getPlaybackPorts()));
        if (config.isBackgroundShading()) {
            el.setAttribute("backgroundShading", Boolean.toString(config
                    .isBackgroundShading()));
        }
        String audioRenderMode = config.getAudioRenderMode();
        if (audioRenderMode != null) {
            el.setAttribute("audioRenderMode", audioRenderMode);
        }

        // Process line-specific properties.
        {
            Properties props = line.getProperties();
            for (Iterator i = props.entrySet().iterator(); i.hasNext();) {
                Map.Entry me = (Map.Entry) i.next();
                String key = String.valueOf(me.getKey());
                String value = String.valueOf(me.getValue());

                Element elProp = this.createPropertyElement(doc, "property",
                        key, value);
                if (elProp != null) {
                    el.appendChild(elProp);
                }
            }
        } /* end: line-specific properties */

        return el;
    }

    /**
     * Writes the timecode line's settings as attributes and nests fader configs and properties,
     * with MIDI mappings and triggers folded into property elements. Booleans with a reader
     * default appear only when they differ from it. invertedView is written only when true (reader
     * default false). The other view flags are written only when false, and when one is absent the
     * reader leaves the config's own value alone.
     */
    protected Element createTimecodeLineElement(Document doc,
            TimecodeLine line, String lineId, File contentDir, Map line2IdMap,
            Map resource2IdMap, List resourceElements) {
        TimecodeLineConfig config = line.getTimecodeLineConfig();

        Element el = doc.createElement("line");
        el.setAttribute("xsi:type", "tns:TimecodeLine");
        el.setAttribute("id", lineId);

        String name = line.getName();
        if (name != null) {
            el.setAttribute("name", name);
        }
        el.setAttribute("trackSize", Integer.toString(line.getTrackSize()));

        el.setAttribute("recordingEnabled", Boolean.toString(config
                .isRecordingEnabled()));
        el.setAttribute("recordingPorts", this.formatPortIds(config
                .getRecordingPorts()));

        String tcName = config.getTimecodeFormatName();
        if (tcName != null) {
            el.setAttribute("timecodeFormatName", tcName);
        }

        el.setAttribute("playbackEnabled", Boolean.toString(config
                .isPlaybackEnabled()));
        el.setAttribute("scratchingEnabled", Boolean.toString(config
                .isScratchingEnabled()));
        int playFrameType = config.getPlaybackFrameType();
        if (playFrameType >= 0) {
            el
                    .setAttribute("playbackFrameType", this
                            .formatFrameType(playFrameType));
        }

        el.setAttribute("preFaderEnabled", String.valueOf(config
                .isPreFaderEnabled()));
        el.setAttribute("preFaderVolume", String.valueOf(config
                .getPreFaderVolume()));
        el.setAttribute("preFaderPorts", this.formatPortIds(config
                .getPreFaderPorts()));

        el.setAttribute("postFaderEnabled", String.valueOf(config
                .isPostFaderEnabled()));
        el.setAttribute("postFaderVolume", String.valueOf(config
                .getPostFaderVolume()));
        el.setAttribute("postFaderPorts", this.formatPortIds(config
                .getPostFaderPorts()));

        {
            // References to other lines go out as the ids assigned earlier; a null line or one not
            // in the lab finds no id, and the attribute is omitted.
            MidiLine midiInputLine = config.getFaderMidiLine();
            String midiInputLineId = (String) line2IdMap.get(midiInputLine);
            if (midiInputLineId != null) {
                el.setAttribute("faderMidiLine", midiInputLineId);
            }
        }

        {
            WaxLabPortInfo midiInputPort = config.getMidiInputPort();
            String midiInputPortId = (midiInputPort == null) ? null
                    : midiInputPort.getId();
            if (midiInputPortId != null) {
                el.setAttribute("midiInputPort", midiInputPortId);
            }
        }
        {
            WaxLabPortInfo midiOutputPort = config.getMidiOutputPort();
            String midiOutputPortId = (midiOutputPort == null) ? null
                    : midiOutputPort.getId();
            if (midiOutputPortId != null) {
                el.setAttribute("midiOutputPort", midiOutputPortId);
            }
        }
        {
            WaxLabPortInfo timecodeMidiInputPort = config
                    .getTimecodeMidiInputPort();
            String timecodeMidiInputPortId = (timecodeMidiInputPort == null) ? null
                    : timecodeMidiInputPort.getId();
            if (timecodeMidiInputPortId != null) {
                el.setAttribute("timecodeMidiInputPort",
                        timecodeMidiInputPortId);
            }
        }
        {
        	// The scratch audio resource joins the shared resource table, so it is written even
        	// when includeModelFiles is false and the reader can reattach it by scratchResourceId.
        	Resource resource = line.getScratchAudioResource();
        	if (resource != null) {
        		String resourceId = (String) resource2IdMap.get(resource);
        		if (resourceId == null) {
                	resourceId = RESOURCE_ID_PREFIX + this.nextResourceId++;
                	resource2IdMap.put(resource, resourceId);

                	Element elResource = this.createResourceElement(doc, resourceId, resource, contentDir);
                	if (elResource != null) {
                		resourceElements.add(elResource);
                	}
        		}
        		if (resourceId != null) {
	    	        el.setAttribute("scratchResourceId", resourceId);
        		}
        	}
        }

        el.setAttribute("liveFeedPorts", this.formatPortIds(config
                .getLiveFeedPorts()));
        String scratchMode = config.getScratchMode();
        if (scratchMode != null) {
            el.setAttribute("scratchMode", scratchMode);
        }
        String pitchMode = config.getPitchMode();
        if (pitchMode != null) {
            el.setAttribute("pitchMode", pitchMode);
        }
        el.setAttribute("pitchFactor", String.valueOf(config.getPitchFactor()));
        el.setAttribute("pitchMin", String.valueOf(config.getPitchMin()));
        el.setAttribute("pitchMax", String.valueOf(config.getPitchMax()));
        el.setAttribute("pitchBPM", String.valueOf(config.getPitchBPM()));
        {
        	ScratchLine pitchLine = config.getPitchLine();
            String pitchLineId = (String) line2IdMap.get(pitchLine);
            if (pitchLineId != null) {
                el.setAttribute("pitchLine", pitchLineId);
            }
        }
        el.setAttribute("jumpBeats", String.valueOf(config.getJumpBeats()));
        el.setAttribute("sliceBeats", String.valueOf(config.getSliceBeats()));
        el.setAttribute("cuePointCount", String.valueOf(config.getCuePointCount()));
        el.setAttribute("resampleRate", String.valueOf(config
                .getResampleRate()));
        el.setAttribute("audioFaderEnabled", Boolean.toString(config
                .isAudioFaderEnabled()));

        {
            // Each non-null fader config becomes a child element named faderConfig, the name
            // readTimecodeLine looks for.
            FaderConfig[] faderConfigs = config.getAudioFaderConfigs();
            if (faderConfigs != null) {
                for (int i = 0; i < faderConfigs.length; i++) {
                    FaderConfig faderConfig = faderConfigs[i];
                    if (faderConfig != null) {
                        Element elFaderConfig = this.createFaderConfigElement(
                                doc, faderConfig, "faderConfig");
                        if (elFaderConfig != null) {
                            el.appendChild(elFaderConfig);
                        }
                    }
                }
            }
        } /* end: fader configs */

        if (config.isInvertedView()) {
            el.setAttribute("invertedView", Boolean.toString(config
                    .isInvertedView()));
        }
        if (!config.isFaderShadingView()) {
            el.setAttribute("faderShadingView", Boolean.toString(config
                    .isFaderShadingView()));
        }
        if (!config.isTimecodeAutoScrolling()) {
            el.setAttribute("timecodeAutoScrolling", Boolean.toString(config
                    .isTimecodeAutoScrolling()));
        }

        if (!config.isScratchPositionViewEnabled()) {
            el.setAttribute("scratchPositionViewEnabled", Boolean
                    .toString(config.isScratchPositionViewEnabled()));
        }
        if (!config.isBeatCompassViewEnabled()) {
            el.setAttribute("beatCompassViewEnabled", Boolean.toString(config
                    .isBeatCompassViewEnabled()));
        }
        if (!config.isBeatRadarViewEnabled()) {
            el.setAttribute("beatRadarViewEnabled", Boolean.toString(config
                    .isBeatRadarViewEnabled()));
        }

        // Process line-specific properties.
        {
            Properties props = line.getProperties();
            for (Iterator i = props.entrySet().iterator(); i.hasNext();) {
                Map.Entry me = (Map.Entry) i.next();
                String key = String.valueOf(me.getKey());
                String value = String.valueOf(me.getValue());

                Element elProp = this.createPropertyElement(doc, "property",
                        key, value);
                if (elProp != null) {
                    el.appendChild(elProp);
                }
            }
        } /* end: line-specific properties */

        // Timecode Line controller mappings.
        {
            // Line-level mappings and triggers use the same key scheme as the lab-level ones but
            // sit inside this line's element; readTimecodeLine splits them from the custom
            // properties by prefix, so a custom key starting with either prefix would be read back
            // as a mapping.
            MidiMapping[] midiActionMappings = line.getMidiMappings();
            if (midiActionMappings != null) {
                for (int i = 0; i < midiActionMappings.length; i++) {
                    MidiMapping mam = midiActionMappings[i];
                    if (mam != null) {
                        String key = PROPERTY_PREFIX_MIDI_MAPPING
                                + String.valueOf(1000 + i).substring(1);
                        String value = this.formatMidiMapping(mam);

                        Element elProp = this.createPropertyElement(doc,
                                "property", key, value);
                        if (elProp != null) {
                            el.appendChild(elProp);
                        }
                    }
                }
            }
        } /* end: midi action mappings */

        // Timecode Line event triggers.
        {
            MidiTrigger[] triggers = line.getMidiTriggers();
            if (triggers != null) {
                for (int i = 0; i < triggers.length; i++) {
                    MidiTrigger trigger = triggers[i];
                    if (trigger != null) {
                        String key = PROPERTY_PREFIX_MIDI_TRIGGER
                                + String.valueOf(1000 + i).substring(1);
                        String value = this.formatMidiTrigger(trigger);

                        Element elProp = this.createPropertyElement(doc,
                                "property", key, value);
                        if (elProp != null) {
                            el.appendChild(elProp);
                        }
                    }
                }
            }
        } /* end: midi event triggers */

        return el;
    }

    /**
     * Editor lines store the volume factor under the attribute name playbackVolume, which
     * readEditorLine maps back to setVolumeFactor. The view flags are written only when they
     * differ from what the reader assumes, and a non-null fader curve becomes a faderCurve child
     * element.
     */
    protected Element createEditorLineElement(Document doc, EditorLine line, String lineId,
    		File contentDir, Map line2IdMap, Map resource2IdMap, List resourceElements)
    {
        EditorLineConfig config = line.getEditorLineConfig();

        Element el = doc.createElement("line");
        el.setAttribute("xsi:type", "tns:EditorLine");
        el.setAttribute("id", lineId);

        String name = line.getName();
        if (name != null) {
            el.setAttribute("name", name);
        }
        el.setAttribute("trackSize", Integer.toString(line.getTrackSize()));

        el.setAttribute("playbackEnabled", Boolean.toString(config
                .isPlaybackEnabled()));
        int playFrameType = config.getPlaybackFrameType();
        if (playFrameType >= 0) {
            el
                    .setAttribute("playbackFrameType", this
                            .formatFrameType(playFrameType));
        }
        el.setAttribute("playbackPorts", this.formatPortIds(config
                .getPlaybackPorts()));

        el.setAttribute("playbackVolume", String.valueOf(config
                .getVolumeFactor()));
        el.setAttribute("pitchFactor", String.valueOf(config.getPitchFactor()));
        el.setAttribute("pitchMin", String.valueOf(config.getPitchMin()));
        el.setAttribute("pitchMax", String.valueOf(config.getPitchMax()));
        el.setAttribute("resampleRate", String.valueOf(config
                .getResampleRate()));
        
        if (config.isInvertedView()) {
            el.setAttribute("invertedView", "" + config.isInvertedView());
        }
        if (config.isHideTimecodePoints()) {
            el.setAttribute("hideTimecodePoints", ""
                    + config.isHideTimecodePoints());
        }
        if (config.isHideFaderPoints()) {
            el.setAttribute("hideFaderPoints", ""
                    + config.isHideFaderPoints());
        }
        if (!config.isTimecodeAutoScrolling()) {
            el.setAttribute("timecodeAutoScrolling", ""
                    + config.isTimecodeAutoScrolling());
        }
        {
            FaderCurve curve = config.getFaderCurve();
            if (curve != null) {
                Element curveElement = this.createFaderCurveElement(doc, curve, "faderCurve");
                if (curveElement != null) {
                    el.appendChild(curveElement);
                }
            }
        }
        
        // Process line-specific properties.
        {
            Properties props = line.getProperties();
            for (Iterator i = props.entrySet().iterator(); i.hasNext();) {
                Map.Entry me = (Map.Entry) i.next();
                String key = String.valueOf(me.getKey());
                String value = String.valueOf(me.getValue());

                Element elProp = this.createPropertyElement(doc, "property",
                        key, value);
                if (elProp != null) {
                    el.appendChild(elProp);
                }
            }
        } /* end: line-specific properties */

        return el;
    }

    /**
     * The tick rate goes through formatFloat, so 9000.0 is written as "9000". A negative
     * hideInactiveControlMillis is omitted, and the reader turns a missing value back into -1.
     */
    protected Element createMidiLineElement(Document doc, MidiLine line,
            String lineId) {
        MidiLineConfig config = line.getMidiLineConfig();
        
        Element el = doc.createElement("line");
        el.setAttribute("xsi:type", "tns:MidiLine");
        el.setAttribute("id", lineId);
        
        String name = line.getName();
        if (name != null) {
            el.setAttribute("name", name);
        }
        el.setAttribute("trackSize", Integer.toString(line.getTrackSize()));
        
        el.setAttribute("recordingTickRate", this
                .formatFloat(config.getRecordingTickRate()));
        el.setAttribute("recordingEnabled", "" + config.isRecordingEnabled());
        el.setAttribute("playbackEnabled", "" + config.isPlaybackEnabled());
        {
            WaxLabPortInfo recPort = config.getRecordingPort();
            String recPortId = (recPort == null) ? null
                    : recPort.getId();
            if (recPortId != null) {
                el.setAttribute("recordingPort", recPortId);
            }
        }
        {
            WaxLabPortInfo playPort = config.getPlaybackPort();
            String playPortId = (playPort == null) ? null
                    : playPort.getId();
            if (playPortId != null) {
                el.setAttribute("playbackPort", playPortId);
            }
        }
        
        {
            boolean hideInactiveControls = config.isHideInactiveControls();
            el.setAttribute("hideInactiveControls", this
                    .formatBoolean(hideInactiveControls));
        }
        {
            long hideInactiveControlMillis = config.getHideInactiveControlMillis();
            if (hideInactiveControlMillis >= 0) {
	            el.setAttribute("hideInactiveControlMillis", Long
	                    .toString(hideInactiveControlMillis));
            }
        }
        
        // Process line-specific properties.
        {
            Properties props = line.getProperties();
            for (Iterator i = props.entrySet().iterator(); i.hasNext();) {
                Map.Entry me = (Map.Entry) i.next();
                String key = String.valueOf(me.getKey());
                String value = String.valueOf(me.getValue());
        
                Element elProp = this.createPropertyElement(doc, "property",
                        key, value);
                if (elProp != null) {
                    el.appendChild(elProp);
                }
            }
        } /* end: line-specific properties */
        
        return el;
    }

    /* *** Util **** */

    protected Element createPropertyElement(Document doc, Map.Entry entry,
            String tagName) {
        Object key = entry.getKey();
        Object value = entry.getValue();
        if ((key == null) || (value == null)) {
            return null;
        }

        Element el = doc.createElement(tagName);
        el.setAttribute("key", String.valueOf(key));
        el.setAttribute("value", String.valueOf(value));

        return el;
    }

    /**
     * Always returns an element; a null key or value would be written as the text "null".
     */
    protected Element createPropertyElement(Document doc, String tagName,
            String key, String value) {
        Element el = doc.createElement(tagName);
        el.setAttribute("key", String.valueOf(key));
        el.setAttribute("value", String.valueOf(value));

        return el;
    }

    /**
     * Turns a fader config into one element. The fader type is written by name via
     * DefaultMidiFaderConfig.getFaderTypeName, and the curve and MIDI mapping are embedded as text
     * in single attributes; only MidiFaderConfig instances can carry a mapping. readFaderConfig
     * reverses each attribute.
     */
    protected Element createFaderConfigElement(Document doc,
            FaderConfig config, String tagName) {
        String faderName = config.getFaderName();
        int faderType = config.getFaderType();
        boolean faderEnabled = config.isFaderEnabled();
        int channelMask = config.getChannelMask();
        boolean reverseMode = config.isReverseMode();
        float initValue = config.getInitValue();
        FaderCurve faderCurve = config.getFaderCurve();

        MidiMapping midiMapping = null;
        if (config instanceof MidiFaderConfig) {
            MidiFaderConfig mfc = (MidiFaderConfig) config;
            midiMapping = mfc.getMidiMapping();
        }

        String typeAsText = DefaultMidiFaderConfig.getFaderTypeName(faderType);

        String curveAsText = null;
        if (faderCurve != null) {
            curveAsText = this.formatFaderCurve(faderCurve);
        }

        String mappingAsText = null;
        if (midiMapping != null) {
            mappingAsText = this.formatMidiMapping(midiMapping);
        }

        Element el = doc.createElement(tagName);
        el.setAttribute("faderName", String.valueOf(faderName));
        el.setAttribute("faderType", String.valueOf(typeAsText));
        el.setAttribute("faderEnabled", Boolean.toString(faderEnabled));
        el.setAttribute("channelMask", String.valueOf(channelMask));
        el.setAttribute("reverseMode", Boolean.toString(reverseMode));
        el.setAttribute("initValue", String.valueOf(initValue));
        if (curveAsText != null) {
            el.setAttribute("faderCurve", curveAsText);
        }
        if (midiMapping != null) {
            el.setAttribute("midiMapping", mappingAsText);
        }

        return el;
    }

    /**
     * The name comes from AbstractFaderCurve.getName, or from the class name for other curves, and
     * the curve itself is stored as the text FaderCurveUtil produces. A null curve yields name
     * "null" and no curve attribute, which readFaderCurve reads back as no curve.
     */
    protected Element createFaderCurveElement(Document doc, FaderCurve curve, String tagName) {
        String curveName = null;
        if (curve != null) {
        	if (curve instanceof AbstractFaderCurve) {
        		AbstractFaderCurve afc = (AbstractFaderCurve) curve;
        		curveName = afc.getName();
        	} else {
        		curveName = curve.getClass().getName();
        	}
        }

        String curveAsText = null;
        if (curve != null) {
            curveAsText = FaderCurveUtil.formatFaderCurve(curve);
        }

        Element el = doc.createElement(tagName);
        el.setAttribute("name", String.valueOf(curveName));
        if (curveAsText != null) {
            el.setAttribute("curve", curveAsText);
        }

        return el;
    }

    /**
     * Rebuilds a model from its type name and resource. Every kind is opened read-only through the
     * lab's factory methods, and resource, track ids and name are then set back on it so a later
     * save writes the same values. Creation errors are recorded and give null, as do unknown
     * types. A MIDI model is built only when the resource yields at least one track.
     */
    protected LineModel resolveModel(String modelType, Resource resource, String[] trackIds, String modelName) {
        if (MODEL_TYPE_AUDIO.equals(modelType)) {
            AudioModel audioModel = null;
            try {
                boolean readOnly = true;
                audioModel = this.waxLab.createCachedAudioModel(resource, trackIds,
                        readOnly);
            } catch (Exception e) {
                errors.add(e);
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
            if (audioModel == null) {
                return null;
            }
            audioModel.setResource(resource);
            audioModel.setTrackIds(trackIds);
            audioModel.setName(modelName);
            return audioModel;
        } else if (MODEL_TYPE_TIMECODE.equals(modelType)) {
            TimecodeModel tcModel = null;
            try {
                boolean readOnly = true;
                tcModel = this.waxLab.createCachedTimecodeModel(resource, trackIds,
                        readOnly);
            } catch (Exception e) {
                errors.add(e);
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
            if (tcModel == null) {
                return null;
            }
            tcModel.setResource(resource);
            tcModel.setTrackIds(trackIds);
            tcModel.setName(modelName);
            return tcModel;
        } else if (MODEL_TYPE_FADER.equals(modelType)) {
            CachedFaderModel model = null;
            try {
                boolean readOnly = true;
                model = this.waxLab
                        .createCachedFaderModel(resource, trackIds,
                                readOnly);
            } catch (Exception e) {
                errors.add(e);
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
            if (model == null) {
                return null;
            }
            ((FaderModel) model).setResource(resource);
            ((FaderModel) model).setTrackIds(trackIds);
            ((FaderModel) model).setName(modelName);
            return (LineModel) model;
        } else if (MODEL_TYPE_MIDI.equals(modelType)) {
            MidiModel midiModel = null;
            try {
                boolean readOnly = true;
                MidiTrack[] midiTracks = this.waxLab.createMidiTracks(resource,
                        trackIds, readOnly);
                if ((midiTracks != null) && (midiTracks.length > 0)) {
                    midiModel = this.waxLab.createMidiModel(midiTracks);
                }
            } catch (Exception e) {
                errors.add(e);
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
            if (midiModel == null) {
                return null;
            }
            midiModel.setResource(resource);
            midiModel.setTrackIds(trackIds);
            midiModel.setName(modelName);
            return midiModel;
        } else if (MODEL_TYPE_EDITOR.equals(modelType)) {
            WaxEditorModel editorModel = null;
            try {
                boolean readOnly = true;
                editorModel = waxLab.createCachedWaxEditorModel(resource, trackIds, readOnly);
            } catch (Exception e) {
                errors.add(e);
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
            if (editorModel == null) {
                return null;
            }
            editorModel.setResource(resource);
            editorModel.setTrackIds(trackIds);
            editorModel.setName(modelName);
            return editorModel;
        } else {
            Exception e = new IOException("Unsupported model: type=" + modelType
                    + ", resource=" + resource);
            logger.log(Level.SEVERE, e.getMessage(), e);
            errors.add(e);
            return null;
        }
    }

    /**
     * Turns a saved type and path into a Resource; a missing type counts as file. Relative file
     * paths are resolved against baseURI only when that URI uses the file scheme: "content/a.wav"
     * with base file:/m/set/ becomes /m/set/content/a.wav. A file that still does not exist is
     * offered to the platform file locator by its raw path. A FileResource is returned even if
     * neither finds the file.
     */
    public Resource resolveResource(String type, String path, URI baseURI) {
        if (RESOURCE_TYPE_LIVE.equals(type)) {
            return new WaxLabLiveFeederResource();
        } else if (RESOURCE_TYPE_FILE.equals(type) || (type == null)) {
            try {
                File file = new File(path);
                if (!file.isAbsolute() && (baseURI != null) && this.isFile(baseURI)) {
                	File baseDir = new File(baseURI);
                	file = new File(baseDir, path);
                }

                // Try: <content> location.
                if (!file.exists()) {
                    FileLocator fileLocator = Platform.getInstance()
                            .getFileLocator();
                    if (fileLocator != null) {
	                    File locatedFile = fileLocator.locateFile(path);
	                    if (locatedFile != null) {
	                    	file = locatedFile;
	                    }
                    }
                }
                
                return new FileResource(file);
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
                errors.add(e);
                return null;
            }
        } else if (RESOURCE_TYPE_URI.equals(type)) {
            try {
                URI uri = new URI(path);
                return new URIResource(uri);
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
                errors.add(e);
                return null;
            }
        } else if (RESOURCE_TYPE_URL.equals(type)) {
            try {
                URL url = new URL(path);
                return new URLResource(url);
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
                errors.add(e);
                return null;
            }
        } else {
            Exception e = new IOException("Unsupported resource: type=" + type
                    + ", path=" + path);
            logger.log(Level.SEVERE, e.getMessage(), e);
            errors.add(e);
            return null;
        }
    }

    /**
     * Null or empty paths fall back to the base URI. Otherwise the path alone is turned into a URI
     * (the multi-argument constructor escapes characters such as spaces, e.g. "my dir/" becomes
     * "my%20dir/") and resolved against the base. Base file:/m/set/ with "content/" gives
     * file:/m/set/content/. A syntax error is thrown to the caller.
     */
    public URI resolveContentDirectory(String contentDirectoryPath, URI baseURI) throws Exception {
        if (contentDirectoryPath == null) {
            return baseURI;
        } else {
            if (contentDirectoryPath.length() < 1) {
                return baseURI;
            } else {
            	URI contentURI = new URI(null, contentDirectoryPath, null);
            	if (baseURI != null) {
            		contentURI = baseURI.resolve(contentURI);
            	}
                return contentURI;
            }
        }
    }

    /**
     * The base URI comes from the file's parent folder; File.toURI ends it with a slash when that
     * folder exists, which later URI.resolve calls need to resolve inside it. A file with no
     * parent gives a null base, leaving relative paths as they are.
     */
    public void loadStudioConfig(File file, boolean includeModelFiles) throws IOException {
    	File baseDir = file.getParentFile();
    	URI baseURI = (baseDir == null) ? null : baseDir.toURI();

    	FileInputStream fis = new FileInputStream(file);
    	try {
    		this.loadStudioConfig(fis, baseURI, includeModelFiles);
    	} finally {
    		fis.close();
    	}
    }

    /**
     * Parses the stream without validation, with external entity and external DTD loading switched
     * off where the parser supports those features (otherwise only a warning is logged). Only a
     * root element whose local name is "waxlab" is read. Parser setup and SAX errors are wrapped
     * in RuntimeException.
     */
    public void loadStudioConfig(InputStream in, URI baseURI, boolean includeModelFiles)
            throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            factory.setIgnoringComments(true);
            factory.setIgnoringElementContentWhitespace(true);
            factory.setNamespaceAware(true);
            factory.setValidating(false);
            // Keep external entities and DTDs out of the parsed document.
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException e) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }

            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(in);

            NodeList list = doc.getChildNodes();
            int n = list.getLength();
            for (int i = 0; i < n; i++) {
                Node node = list.item(i);

                String nodeName = node.getLocalName();
                if ("waxlab".equals(nodeName)) {
                    this.readWaxLab(node, includeModelFiles, baseURI);
                }
            }
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Applies the root attributes, then reads children in document order, filling id maps of
     * resources, lines and models as it goes so later elements can refer to earlier ones. Timecode
     * lines' references to other lines are resolved after the walk, properties are split into
     * custom properties and MIDI mappings or triggers, and lines are added to the lab only once
     * their chunks are attached.
     */
    protected void readWaxLab(Node studioNode, boolean includeModelFiles, URI baseURI) {
        // The port map is rebuilt from the device before any attribute is parsed, so port ids in
        // the document resolve to the device's current port objects.
        this.waxLabPortMap.clear();
        {
            WaxLabPortInfo[] portInfos = this.waxLabDevice.getWaxLabPorts();
            for (int i = 0; i < portInfos.length; i++) {
                WaxLabPortInfo portInfo = portInfos[i];
                if (portInfo != null) {
                    this.waxLabPortMap.put(portInfo.getId(), portInfo);
                }
            }
        }

        URI contentBaseURI = null;
        if ((studioNode != null) && (studioNode instanceof Element)) {
            Element elStudio = (Element) studioNode;
            {
                String contentDirPath = elStudio
                        .getAttribute("contentDirectory");
                // Only a file-scheme content directory becomes the lab's content directory. Its
                // URI also serves as the base for resource paths, and failures here are logged but
                // not added to the error list. Without one, resources resolve against the saved
                // file's folder.
                if ((contentDirPath != null) && (contentDirPath.length() > 0)) {
                	try {
                        if (logger.isLoggable(Level.FINER)) {
                        	logger.fine("contentDirPath: " + contentDirPath);
                        }
                        contentBaseURI = this.resolveContentDirectory(contentDirPath, baseURI);
                        boolean isFileURI = this.isFile(contentBaseURI);
                        if (isFileURI) {
                        	File contentDir = Tools.getURIFile(contentBaseURI);
		                    this.waxLab.setContentDirectory(contentDir);
	                        if (logger.isLoggable(Level.FINER)) {
	                        	logger.fine("contentDir: " + contentDir);
	                        }
                        }
                	} catch (Throwable e) {
                		logger.log(Level.SEVERE, e.getMessage(), e);
                	}
                }
            }
            {
                // A missing attribute comes back from Element.getAttribute as an empty string,
                // which parsePortIds turns into an empty array, so the port setting is left as it
                // is; with several ids only the first is used.
                String clockAudioPortId = elStudio
                        .getAttribute("clockAudioPort");
                if (clockAudioPortId != null) {
                    WaxLabPortInfo[] ports = this
                            .parsePortIds(clockAudioPortId);
                    if (ports.length > 0) {
                        this.waxLab.setClockAudioPort(ports[0]);
                    }
                }
            }

            {
                String clockType = elStudio
                        .getAttribute("clockType");
                if (clockType != null) {
                    this.waxLab.setClockType(clockType);
                }
            }
            {
                String midiInputPortId = elStudio
                        .getAttribute("midiInputPort");
                if (midiInputPortId != null) {
                    WaxLabPortInfo[] ports = this
                            .parsePortIds(midiInputPortId);
                    if (ports.length > 0) {
                        this.waxLab.setMidiInputPort(ports[0]);
                    }
                }
            }

            {
                String midiOutputPortId = elStudio
                        .getAttribute("midiOutputPort");
                if (midiOutputPortId != null) {
                    WaxLabPortInfo[] ports = this
                            .parsePortIds(midiOutputPortId);
                    if (ports.length > 0) {
                        this.waxLab.setMidiOutputPort(ports[0]);
                    }
                }
            }
        }

        if (contentBaseURI == null) {
        	contentBaseURI = baseURI;
        }
        if (logger.isLoggable(Level.FINE)) {
        	logger.fine("contentBaseURI: " + contentBaseURI);
        }
        
        Properties waxLabProps = new Properties();
        ArrayList lines = new ArrayList();
        HashMap linesById = new HashMap();
        HashMap timecodeLine2MidiInputLineId = new HashMap();
        HashMap timecodeLine2PitchLineId = new HashMap();
        HashMap resourcesById = new HashMap();
        HashMap modelsById = new HashMap();
        // Numbers synthetic ids for models that carry a lineId but no id; it restarts at 1 on
        // every load.
        int nextLegacyModelId = 1;

        NodeList list = studioNode.getChildNodes();
        int n = list.getLength();
        for (int i = 0; i < n; i++) {
            Node node = list.item(i);
            if (node instanceof Element) {
                Element el = (Element) node;

                // Matches the unprefixed element names the writer produces; any other name ends in
                // the final warning branch.
                String name = el.getNodeName();

                if ("property".equals(name)) {
                    this.readProperty((Element) node, waxLabProps);
                } else if ("line".equals(name)) {
                    // Lines without an id are skipped without recording an error, since no chunk
                    // could refer to them.
                    String lineId = this.getAttribute(el, "id");
                    if (lineId == null) {
                        continue;
                    }

                    // The type is matched by suffix, so "tns:AudioLine" and a bare "AudioLine" are
                    // both accepted; each supported branch ends with continue, so only an unknown
                    // or missing type reaches the error below.
                    String type = this.getAttribute(el, "xsi:type");
                    if (type != null) {
                        if (type.endsWith("AudioLine")) {
                            AudioLine line = this.readAudioLine(el);
                            if (line != null) {
                                lines.add(line);
                                linesById.put(lineId, line);
                            }
                            continue;
                        } else if (type.endsWith("TimecodeLine")) {
                            TimecodeLine line = this.readTimecodeLine(el,
                                    timecodeLine2MidiInputLineId, timecodeLine2PitchLineId, resourcesById);
                            if (line != null) {
                                lines.add(line);
                                linesById.put(lineId, line);
                            }
                            continue;
                        } if (type.endsWith("EditorLine")) {
                            EditorLine line = this.readEditorLine(el);
                            if (line != null) {
                                lines.add(line);
                                linesById.put(lineId, line);
                            }
                            continue;
                        } else if (type.endsWith("MidiLine")) {
                            MidiLine line = this.readMidiLine(el);
                            if (line != null) {
                                lines.add(line);
                                linesById.put(lineId, line);
                            }
                            continue;
                        }
                    }

                    Exception e = new IOException("Unexpected line element type: "
                            + type);
                    this.errors.add(e);
                    logger.log(Level.SEVERE, e.getMessage(), e);
                } else {
                    // An element named "file" holds resource, model and possibly chunk data
                    // together. The name is rewritten stage by stage: file → resource → model →
                    // chunk, and each stage stops with continue unless this combined form is being
                    // read.
                    boolean legacyModel = false;
                    if (RESOURCE_TYPE_FILE.equals(name)) {
                        legacyModel = true;
                        name = "resource";
                    }

                    if ("resource".equals(name)) {
                        String path = this.getAttribute(el, "path");
                        if (path == null) {
                            Exception e = new IOException(
                                    "Missing attribute 'path' for resource element: "
                                            + el);
                            this.errors.add(e);
                            logger.log(Level.SEVERE, e.getMessage(), e);
                            continue;
                        }

                        String resourceId = this.getAttribute(el, "id");
                        // In the combined form the path doubles as resource id, and the model
                        // stage below falls back to the same path as resourceId, so the two meet
                        // in resourcesById.
                        if (legacyModel && (resourceId == null)) {
                        	resourceId = path;
                        }
                        if (resourceId == null) {
                            Exception e = new IOException(
                                    "Missing attribute 'id' for resource element: "
                                            + el);
                            this.errors.add(e);
                            logger.log(Level.SEVERE, e.getMessage(), e);
                            continue;
                        }

                        String type = this.getAttribute(el, "type");
                        Resource resource = this.resolveResource(type, path,
                                contentBaseURI);
                        if (resource != null) {
                            resourcesById.put(resourceId, resource);
                        }
                        if (!legacyModel) {
                            continue;
                        }
                    }

                    if (legacyModel) {
                        name = "model";
                    }

                    boolean legacyChunk = false;

                    String legacyLineId = null;
                    String legacyModelId = null;
                    if ("model".equals(name)) {
                        // Models and chunks are skipped when model files are not wanted, but
                        // resources are still read so scratch resources of timecode lines can be
                        // found.
                        if (!includeModelFiles) {
                            continue;
                        }
                        
                        String modelId = this.getAttribute(el, "id");
                        // A model with a lineId but no id is one element standing for a model and
                        // its chunk; it gets an id such as "LegacyModel#1" that the chunk stage
                        // reuses.
                        if (modelId == null) {
                            legacyLineId = this.getAttribute(el, "lineId");
                            if (legacyLineId != null) {
                                legacyChunk = true;
                                legacyModelId = "LegacyModel#"
                                        + (nextLegacyModelId++);
                                modelId = legacyModelId;
                            }
                            if (!legacyChunk) {
                                Exception e = new IOException(
                                        "Missing attribute 'modelId' for model element: "
                                                + el);
                                this.errors.add(e);
                                logger.log(Level.SEVERE, e.getMessage(), e);
                                continue;
                            }
                        }

                        String modelType = this.getAttribute(el, "type");
                        if (modelType == null) {
                            Exception e = new IOException(
                                    "Missing attribute 'type' for model element: "
                                            + el);
                            this.errors.add(e);
                            logger.log(Level.SEVERE, e.getMessage(), e);
                            continue;
                        }

                        String resourceId = this
                                .getAttribute(el, "resourceId");
                        if (legacyModel && (resourceId == null)) {
                            resourceId = this.getAttribute(el, "path");
                        }
                        if (resourceId == null) {
                            Exception e = new IOException(
                                    "Missing attribute 'resourceId' for model element: "
                                            + el + ", type=" + modelType);
                            this.errors.add(e);
                            logger.log(Level.SEVERE, e.getMessage(), e);
                            continue;
                        }

                        String[] trackIds = null;
                        {
                            String strTrackIds = this.getAttribute(el,
                                    "trackIds");
                            if (strTrackIds != null) {
                                trackIds = this.parseTrackIds(strTrackIds);
                            }
                        }

                        String modelName = this.getAttribute(el, "name");

                        // The resource must appear earlier in the document; forward references
                        // fail here, which the writer avoids by emitting all resources before
                        // models.
                        Resource resource = (Resource) resourcesById
                                .get(resourceId);
                        if (resource == null) {
                            Exception e = new IOException(
                                    "Missing resource for model element: "
                                            + el + ", modelId="
                                            + modelId + ", resourceId="
                                            + resourceId);
                            this.errors.add(e);
                            logger.log(Level.SEVERE, e.getMessage(), e);
                            continue;
                        }

                        // resolveModel records its own failures and returns null; a null model is
                        // not stored, so chunks naming it later fail with "not found".
                        LineModel model;
                        try {
                            model = this.resolveModel(modelType, resource,
                                    trackIds, modelName);
                        } catch (Exception e) {
                            this.errors.add(e);
                            logger.log(Level.SEVERE, e.getMessage(), e);
                            continue;
                        }
                        if (model != null) {
                            modelsById.put(modelId, model);
                        }

                        if (!legacyChunk) {
                            continue;
                        }
                    }

                    if (legacyChunk) {
                        name = "chunk";
                    }

                    if ("chunk".equals(name)) {
                        if (!includeModelFiles) {
                            continue;
                        }
                        
                        String lineId = this.getAttribute(el, "lineId");
                        if (lineId == null) {
                            if (legacyChunk) {
                                lineId = legacyLineId;
                            }
                            if (lineId == null) {
                                Exception e = new IOException(
                                        "Missing attribute 'lineId' for chunk element: "
                                                + el);
                                this.errors.add(e);
                                logger.log(Level.SEVERE, e.getMessage(), e);
                                continue;
                            }
                        }
                        // Lines must appear before their chunks; linesById only holds lines read
                        // so far.
                        Line line = (Line) linesById.get(lineId);
                        if (line == null) {
                            Exception e = new IOException(
                                    "Target line '"
                                            + lineId
                                            + "' not found for chunk element: "
                                            + el);
                            this.errors.add(e);
                            logger.log(Level.SEVERE, e.getMessage(), e);
                            continue;
                        }

                        String modelId = this.getAttribute(el, "modelId");
                        if (modelId == null) {
                            if (legacyChunk) {
                                modelId = legacyModelId;
                            }
                            if (modelId == null) {
                                Exception e = new IOException(
                                        "Missing attribute 'modelId' for chunk element: "
                                                + el);
                                this.errors.add(e);
                                logger.log(Level.SEVERE, e.getMessage(), e);
                                continue;
                            }
                        }
                        LineModel model = (LineModel) modelsById.get(modelId);
                        if (model == null) {
                            Exception e = new IOException("Model '" + modelId
                                    + "' not found for chunk element: " + el);
                            this.errors.add(e);
                            logger.log(Level.SEVERE, e.getMessage(), e);
                            continue;
                        }

                        // Long.MIN_VALUE marks a missing or unparseable offset, and the chunk is
                        // then dropped. In the combined form the offset comes from startTime
                        // scaled by 1E6 and rounded, e.g. 2.5 gives 2500000, and a missing
                        // startTime gives 0.
                        long chunkOfs = Long.MIN_VALUE;
                        {
	                        String sChunkOfs = this.getAttribute(el, "chunkOfs");
	                        if ((sChunkOfs != null) && (sChunkOfs.length() > 0)) {
	                            chunkOfs = this.parseNanos(sChunkOfs, Long.MIN_VALUE);
	                        } else if (legacyChunk) {
	                        	double startTime = 0.0;
	                        	String strStartTime = this.getAttribute(el, "startTime");
			                    if (strStartTime != null) {
			                        try {
			                            startTime = Double.parseDouble(strStartTime
			                                    .trim());
			                        } catch (NumberFormatException e) {
			                            this.errors.add(e);
			                            logger.log(Level.SEVERE, e.getMessage(), e);
			                        }
			                    }
	                        	chunkOfs = Math.round(startTime * 1E6);
	                        }
	                        if (chunkOfs == Long.MIN_VALUE) {
	                            Exception e = new IOException(
	                                    "Missing attribute 'chunkOfs' for chunk element: "
	                                            + el);
	                            this.errors.add(e);
	                            logger.log(Level.SEVERE, e.getMessage(), e);
	                            continue;
	                        }
                        }
                        
                        long chunkEnd = Long.MIN_VALUE;
                        {
	                        String sChunkEnd = this.getAttribute(el, "chunkEnd");
	                        if ((sChunkEnd != null) && (sChunkEnd.length() > 0)) {
	                            chunkEnd = this.parseNanos(sChunkEnd, Long.MIN_VALUE);
	                        } else if (legacyChunk) {
	                        	// Long.MAX_VALUE is a placeholder here; the real end is computed
	                        	// further down from the model range.
	                        	chunkEnd = Long.MAX_VALUE;	// deferred assignment (below).
	                        }
	                        if (chunkEnd == Long.MIN_VALUE) {
	                            Exception e = new IOException(
	                                    "Missing attribute 'chunkEnd' for chunk element: "
	                                            + el);
	                            this.errors.add(e);
	                            logger.log(Level.SEVERE, e.getMessage(), e);
	                            continue;
	                        }
                        }

                        // modelOfs falls back to 0 and modelEnd to Long.MAX_VALUE when missing or
                        // unparseable; in the combined form they come from subTimeOffset and
                        // subTimeLength scaled by 1E6.
                        long modelOfs = 0;
                        {
	                        String sModelOfs = this.getAttribute(el, "modelOfs");
	                        if ((sModelOfs != null) && (sModelOfs.length() > 0)) {
	                            modelOfs = this.parseNanos(sModelOfs, Long.MIN_VALUE);
	                            if (modelOfs == Long.MIN_VALUE) {
	                            	modelOfs = 0;
	                            }
	
	                        } else if (legacyChunk) {
	                            double subTimeOffset = Double.NaN;
		                        String strSubTimeOffset = this.getAttribute(el, "subTimeOffset");
			                    if (strSubTimeOffset != null) {
			                        try {
			                            subTimeOffset = Double.parseDouble(strSubTimeOffset.trim());
			                        } catch (NumberFormatException e) {
			                            this.errors.add(e);
			                            logger.log(Level.SEVERE, e.getMessage(), e);
			                        }
			                    }
			                    if (!Double.isNaN(subTimeOffset)) {
			                    	modelOfs = Math.round(subTimeOffset * 1E6);
			                    }
	                        }
                        }
                        
                        long modelEnd = Long.MAX_VALUE;
                        {
	                        String sModelEnd = this.getAttribute(el, "modelEnd");
	                        if ((sModelEnd != null) && (sModelEnd.length() > 0)) {
	                            modelEnd = this.parseNanos(sModelEnd, Long.MIN_VALUE);
	                            if (modelEnd == Long.MIN_VALUE) {
	                            	modelEnd = Long.MAX_VALUE;
	                            }
	
	                        } else if (legacyChunk) {
	                            double subTimeLength = Double.NaN;
		                        String strSubTimeLength = this.getAttribute(el, "subTimeLength");
			                    if (strSubTimeLength != null) {
			                        try {
			                            subTimeLength = Double.parseDouble(strSubTimeLength.trim());
			                        } catch (NumberFormatException e) {
			                            this.errors.add(e);
			                            logger.log(Level.SEVERE, e.getMessage(), e);
			                        }
			                    }
			                    // A negative or missing length leaves modelEnd open. With
			                    // subTimeOffset 1.0 and subTimeLength 3.0, modelOfs is 1000000 and
			                    // modelEnd 4000000.
			                    if (!Double.isNaN(subTimeLength) && (subTimeLength >= 0)) {
			                    	long modelLen = Math.round(subTimeLength * 1E6);
			                    	if (modelLen >= 0) {
			                    		modelEnd = modelOfs + modelLen;
			                    	}
			                    }
	                        }
                        }
                        
                        // The chunk ends as far after chunkOfs as the model range is long:
                        // chunkOfs 2500000 with model range 1000000..4000000 gives 5500000. An
                        // empty or reversed model range makes the chunk zero length.
                        if (legacyChunk && (chunkEnd == Long.MAX_VALUE)) {
	                        if (modelOfs < modelEnd) {
	                        	chunkEnd = LineUtil.longSum(chunkOfs, (modelEnd - modelOfs));
	                        } else {
	                        	chunkEnd = chunkOfs;
	                        }
                        }

                        { /* create chunk */
                        	MutableLineChunk chunk = null;
                        	try {
                        		// A failure here drops only this chunk; the loop goes on with the
                        		// next element.
                        		// An editor page is its own chunk (it keeps its start time in its file).
                        		if (model instanceof WaxEditorModel) {
                        			// The chunk offsets parsed above are not applied to an editor
                        			// model used as its own chunk.
                        			chunk = (MutableLineChunk) model;
                        		} else {
                        			chunk = model.createLineChunk(chunkOfs, chunkEnd, modelOfs, modelEnd);
                        		}
                        	} catch (Exception e) {
                        		this.errors.add(e);
                        		logger.log(Level.SEVERE, e.getMessage(), e);
                        		continue;
                        	}

                        	// Chunks are attached to lines that are not yet in the lab; the lines
                        	// are added only after the whole walk.
                        	if (chunk != null) {
                                (line.getMutableChunkModel()).addChunk(chunk);
                        	}
                        } /* end: create chunk */
                    } else {
                        logger.warning("Unexpected element name: " + name);
                    }
                }
            }
        }

        // Fader MIDI line references are resolved now that every line is known, so a target may
        // appear before or after the timecode line. Only MidiLine targets are accepted, and the
        // updated config is set back on the line.
        for (Iterator i = timecodeLine2MidiInputLineId.entrySet().iterator(); i
                .hasNext();) {
            Map.Entry me = (Map.Entry) i.next();
            TimecodeLine timecodeLine = (TimecodeLine) me.getKey();
            String midiInputLineId = (String) me.getValue();
            if (midiInputLineId != null) {
                Line line = (Line) linesById.get(midiInputLineId);
                if ((line != null) && (line instanceof MidiLine)) {
                    MidiLine midiInputLine = (MidiLine) line;

                    if (timecodeLine != null) {
                        TimecodeLineConfig config = timecodeLine
                                .getTimecodeLineConfig();
                        if (config != null) {
                            config.setFaderMidiLine(midiInputLine);
                            timecodeLine.setTimecodeLineConfig(config);
                        }
                    }
                }
            }
        }
        
        // Same deferred resolution for pitch lines, accepting only ScratchLine targets.
        for (Iterator i = timecodeLine2PitchLineId.entrySet().iterator(); i
        .hasNext();) {
    	    Map.Entry me = (Map.Entry) i.next();
    	    TimecodeLine timecodeLine = (TimecodeLine) me.getKey();
    	    String pitchLineId = (String) me.getValue();
    	    if (pitchLineId != null) {
    	        Line line = (Line) linesById.get(pitchLineId);
    	        if ((line != null) && (line instanceof ScratchLine)) {
    	            ScratchLine pitchLine = (ScratchLine) line;
    	
    	            if (timecodeLine != null) {
    	                TimecodeLineConfig config = timecodeLine
    	                        .getTimecodeLineConfig();
    	                if (config != null) {
    	                    config.setPitchLine(pitchLine);
    	                    timecodeLine.setTimecodeLineConfig(config);
    	                }
    	            }
    	        }
    	    }
        }

        // TreeMaps sort entries by their three-digit suffix, restoring the saved array order (001
        // before 002). The remaining properties replace the lab's properties as a whole.
        TreeMap midiMappingTreeMap = new TreeMap();
        TreeMap midiTriggerTreeMap = new TreeMap();
        {
            Properties customProps = new Properties();
            for (Iterator i = waxLabProps.entrySet().iterator(); i.hasNext();) {
                Map.Entry me = (Map.Entry) i.next();
                String key = (String) me.getKey();
                String value = (String) me.getValue();

                if (key.startsWith(PROPERTY_PREFIX_MIDI_MAPPING)) {
                    midiMappingTreeMap.put(key
                            .substring(PROPERTY_PREFIX_MIDI_MAPPING.length()),
                            value);
                } else if (key.startsWith(PROPERTY_PREFIX_MIDI_TRIGGER)) {
                    midiTriggerTreeMap.put(key
                            .substring(PROPERTY_PREFIX_MIDI_TRIGGER.length()),
                            value);
                } else {
                    {
                        customProps.setProperty(key, value);
                    }
                }
            }
            this.waxLab.setProperties(customProps);
        }

        {
            // Lines are added in document order, each already carrying its chunks and resolved
            // references.
            for (int i = 0, count = lines.size(); i < count; i++) {
                Line line = (Line) lines.get(i);
                this.waxLab.addLine(line);
            }
        }

        {
            List midiMappingList = new ArrayList(midiMappingTreeMap.size());
            for (Iterator i = midiMappingTreeMap.values().iterator(); i
                    .hasNext();) {
                String spec = (String) i.next();
                MidiMapping mapping = this.parseMidiMapping(spec);
                if (mapping != null) {
                    midiMappingList.add(mapping);
                }
            }
            MidiMapping[] midiMappings = (MidiMapping[]) midiMappingList
                    .toArray(new MidiMapping[midiMappingList.size()]);
            // Always called, even with an empty array, so mappings from before the load are
            // replaced; specs the parser returns null for are dropped.
            this.waxLab.setMidiMappings(midiMappings);
        }

        {
            List midiTriggerList = new ArrayList(midiTriggerTreeMap.size());
            for (Iterator i = midiTriggerTreeMap.values().iterator(); i
                    .hasNext();) {
                String spec = (String) i.next();
                MidiTrigger trigger = this.parseMidiTrigger(spec);
                if (trigger != null) {
                    midiTriggerList.add(trigger);
                }
            }
            MidiTrigger[] midiTriggers = (MidiTrigger[]) midiTriggerList
                    .toArray(new MidiTrigger[midiTriggerList.size()]);
            this.waxLab.setMidiTriggers(midiTriggers);
        }
    }

    /**
     * Compares the scheme case-insensitively; a null URI is not a file.
     */
    protected boolean isFile(URI uri) {
    	return uri == null ? false : RESOURCE_TYPE_FILE.equalsIgnoreCase(uri.getScheme());
    }
    
    /**
     * Creates a fresh line from the lab and overlays whatever attributes are present; missing or
     * invalid values keep the line's defaults, except the boolean flags, which fall back to false.
     * Only property children are read.
     */
    protected AudioLine readAudioLine(Element el) {
        AudioLine line = this.waxLab.createAudioLine();
        AudioLineConfig config = line.getAudioLineConfig();

        {
            line.setName(this.getAttribute(el, "name"));
        }
        {
            String s = this.getAttribute(el, "trackSize");
            int trackSize = this.parseInt(s, -1);
            if (trackSize >= 0) {
                line.setTrackSize(trackSize);
            }
        }

        config.setRecordingEnabled(this.parseBoolean(this.getAttribute(el,
                "recordingEnabled"), false));
        {
            String s = this.getAttribute(el, "recordingSampleType");
            if (s != null) {
                try {

                    int recSampleType = this.parseSampleType(s);
                    if (recSampleType >= 0) {
                        config.setRecordingSampleType(recSampleType);
                    }
                } catch (NumberFormatException e) {
                    this.errors.add(e);
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
        {
            String s = this.getAttribute(el, "recordingFrameType");
            if (s != null) {
                try {

                    int recFrameType = this.parseFrameType(s);
                    if (recFrameType >= 0) {
                        config.setRecordingFrameType(recFrameType);
                    }
                } catch (NumberFormatException e) {
                    this.errors.add(e);
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
        {
            String s = this.getAttribute(el, "recordingPorts");
            if (s != null) {
                config.setRecordingPorts(this.parsePortIds(s));
            }
        }

        config.setPlaybackEnabled(this.parseBoolean(this.getAttribute(el,
                "playbackEnabled"), false));
        {
            String s = this.getAttribute(el, "playbackFrameType");
            if (s != null) {
                try {

                    int playFrameType = this.parseFrameType(s);
                    if (playFrameType >= 0) {
                        config.setPlaybackFrameType(playFrameType);
                    }
                } catch (NumberFormatException e) {
                    this.errors.add(e);
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
        {
            String s = this.getAttribute(el, "playbackPorts");
            if (s != null) {
                config.setPlaybackPorts(this.parsePortIds(s));
            }
        }

        config.setBackgroundShading(this.parseBoolean(this.getAttribute(el,
                "backgroundShading"), false));
        config.setAudioRenderMode(this.getAttribute(el, "audioRenderMode"));

        Properties lineProps = new Properties();
        {
            NodeList list = el.getChildNodes();
            int n = list.getLength();
            for (int i = 0; i < n; i++) {
                Node node = list.item(i);
                if ((node instanceof Element)
                        && "property".equals(node.getNodeName())) {
                    this.readProperty((Element) node, lineProps);
                }
            }
        }

        line.setProperties(lineProps);
        line.setAudioLineConfig(config);

        return line;
    }

    /**
     * Reads the timecode line's attributes, child fader configs and properties. The fader MIDI
     * line and pitch line are only noted by id in the caller's maps, because the target line may
     * not have been read yet. The scratch resource must already be in resourcesById. MIDI mappings
     * and triggers are split out of the properties as at lab level.
     */
    protected TimecodeLine readTimecodeLine(Element el,
            Map dstTimecodeLine2MidiInputLineId, Map dstTimecodeLine2PitchLineId, HashMap resourcesById) {
        TimecodeLine line = this.waxLab.createTimecodeLine(false);
        TimecodeLineConfig config = line.getTimecodeLineConfig();

        {
            line.setName(this.getAttribute(el, "name"));
        }
        {
            String s = this.getAttribute(el, "trackSize");
            int trackSize = this.parseInt(s, -1);
            if (trackSize >= 0) {
                line.setTrackSize(trackSize);
            }
        }

        config.setRecordingEnabled(this.parseBoolean(this.getAttribute(el,
                "recordingEnabled"), false));
        {
            String s = this.getAttribute(el, "recordingPorts");
            if (s != null) {
                config.setRecordingPorts(this.parsePortIds(s));
            }
        }
        config.setTimecodeFormatName(this.getAttribute(el, "timecodeFormatName"));
        config.setPlaybackEnabled(this.parseBoolean(this.getAttribute(el,
                "playbackEnabled"), false));
        config.setScratchingEnabled(this.parseBoolean(this.getAttribute(el,
                "scratchingEnabled"), false));
        {
            String s = this.getAttribute(el, "playbackFrameType");
            if (s != null) {
                try {

                    int playFrameType = this.parseFrameType(s);
                    if (playFrameType >= 0) {
                        config.setPlaybackFrameType(playFrameType);
                    }
                } catch (NumberFormatException e) {
                    this.errors.add(e);
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }

        config.setPreFaderEnabled(this.parseBoolean(this.getAttribute(el,
                "preFaderEnabled"), false));
        config.setPostFaderEnabled(this.parseBoolean(this.getAttribute(el,
                "postFaderEnabled"), false));
        {
            String s = this.getAttribute(el, "preFaderVolume");
            if (s != null) {
                try {

                    double playVolume = Double.parseDouble(s.trim());
                    config.setPreFaderVolume(playVolume);
                } catch (NumberFormatException e) {
                    this.errors.add(e);
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }

        {
            String s = this.getAttribute(el, "postFaderVolume");
            if (s != null) {
                try {

                    double playVolume = Double.parseDouble(s.trim());
                    config.setPostFaderVolume(playVolume);
                } catch (NumberFormatException e) {
                    this.errors.add(e);
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }

        {
            String s = this.getAttribute(el, "preFaderPorts");
            if (s != null) {
                config.setPreFaderPorts(this.parsePortIds(s));
            }
        }
        {
            String s = this.getAttribute(el, "postFaderPorts");
            if (s != null) {
                config.setPostFaderPorts(this.parsePortIds(s));
            }
        }

        {
            String s = this.getAttribute(el, "faderMidiLine");
            if (s != null) {
                dstTimecodeLine2MidiInputLineId.put(line, s);
            }
        }

        {
            String s = this.getAttribute(el, "midiInputPort");
            if (s != null) {
                WaxLabPortInfo[] ports = this.parsePortIds(s);
                if (ports.length > 0) {
                    config.setMidiInputPort(ports[0]);
                }
            }
        }

        {
            String s = this.getAttribute(el, "midiOutputPort");
            if (s != null) {
                WaxLabPortInfo[] ports = this.parsePortIds(s);
                if (ports.length > 0) {
                    config.setMidiOutputPort(ports[0]);
                }
            }
        }
        {
            String s = this.getAttribute(el, "timecodeMidiInputPort");
            if (s != null) {
                WaxLabPortInfo[] ports = this.parsePortIds(s);
                if (ports.length > 0) {
                    config.setTimecodeMidiInputPort(ports[0]);
                }
            }
        }

        config.setPitchMode(this.getAttribute(el, "pitchMode"));
        {
            String s = this.getAttribute(el, "pitchFactor");
            if (s != null) {
                try {

                    double playPitch = Double.parseDouble(s.trim());
                    config.setPitchFactor(playPitch);
                } catch (NumberFormatException e) {
                    this.errors.add(e);
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
        {
            String s = this.getAttribute(el, "pitchMin");
            if (s != null) {
                try {

                    double pitchMin = Double.parseDouble(s.trim());
                    config.setPitchMin(pitchMin);
                } catch (NumberFormatException e) {
                    this.errors.add(e);
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
        {
            String s = this.getAttribute(el, "pitchMax");
            if (s != null) {
                try {
                    double pitchMax = Double.parseDouble(s.trim());
                    config.setPitchMax(pitchMax);
                } catch (NumberFormatException e) {
                    this.errors.add(e);
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
        {
            String s = this.getAttribute(el, "pitchBPM");
            if (s != null) {
                try {
                    double pitchBPM = Double.parseDouble(s.trim());
                    config.setPitchBPM(pitchBPM);
                } catch (NumberFormatException e) {
                    this.errors.add(e);
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
        {
            String s = this.getAttribute(el, "pitchLine");
            if (s != null) {
                dstTimecodeLine2PitchLineId.put(line, s);
            }
        }
        {
            String s = this.getAttribute(el, "jumpBeats");
            if (s != null) {
                try {

                	double jumpBeats = Double.parseDouble(s.trim());
                    config.setJumpBeats(jumpBeats);
                } catch (NumberFormatException e) {
                    this.errors.add(e);
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
        {
            String s = this.getAttribute(el, "sliceBeats");
            if (s != null) {
                try {

                	double sliceBeats = Double.parseDouble(s.trim());
                    config.setSliceBeats(sliceBeats);
                } catch (NumberFormatException e) {
                    this.errors.add(e);
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
        {
            String s = this.getAttribute(el, "cuePointCount");
            if (s != null) {
                try {
                	int cuePointCount = Integer.parseInt(s.trim());
                	if (cuePointCount >= 0) {
                		config.setCuePointCount(cuePointCount);
                	}
                } catch (NumberFormatException e) {
                    this.errors.add(e);
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
        {
            String s = this.getAttribute(el, "resampleRate");
            if (s != null) {
                try {

                    float resampleRate = Float.parseFloat(s.trim());
                    config.setResampleRate(resampleRate);
                } catch (NumberFormatException e) {
                    this.errors.add(e);
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
        {
        	// An absent attribute enables the audio fader; a present but unrecognised value
        	// disables it, since parseBoolean then returns false.
        	boolean audioFaderEnabled = true;
            String s = this.getAttribute(el, "audioFaderEnabled");
            if (s != null) {
                audioFaderEnabled = this.parseBoolean(s, false);
            }
            config.setAudioFaderEnabled(audioFaderEnabled);
        }

        config.setScratchMode(this.getAttribute(el, "scratchMode"));
        {
        	// The scratch resource is found only if its resource element came earlier in the
        	// document; an unknown id leaves the line without one.
        	String scratchResourceId = this.getAttribute(el, "scratchResourceId");
        	if (scratchResourceId != null) {
	    		Resource resource = (Resource) resourcesById.get(scratchResourceId);
	    		MediaEntry mediaEntry = null;
	    		if ((resource != null) || (mediaEntry != null)) {
	    			line.setScratchResource(resource, mediaEntry);
	    		}
        	}
        }

        {
            String s = this.getAttribute(el, "liveFeedPorts");
            if (s != null) {
                config.setLiveFeedPorts(this.parsePortIds(s));
            }
        }

        config.setInvertedView(this.parseBoolean(this.getAttribute(el,
                "invertedView"), false));

        {
            String s = this.getAttribute(el, "faderShadingView");
            if (s != null) {
                config.setFaderShadingView(this.parseBoolean(s, false));
            }
        }
        {
            String s = this.getAttribute(el, "timecodeAutoScrolling");
            if (s != null) {
                config.setTimecodeAutoScrolling(this.parseBoolean(s, false));
            }
        }

        {
            String s = this.getAttribute(el, "scratchPositionViewEnabled");
            if (s != null) {
                config.setScratchPositionViewEnabled(this.parseBoolean(s, false));
            }
        }
        {
            String s = this.getAttribute(el, "beatCompassViewEnabled");
            if (s != null) {
                config.setBeatCompassViewEnabled(this.parseBoolean(s, false));
            }
        }
        {
            String s = this.getAttribute(el, "beatRadarViewEnabled");
            if (s != null) {
                config.setBeatRadarViewEnabled(this.parseBoolean(s, false));
            }
        }
        

        Properties lineProps = new Properties();
        List faderConfigList = new LinkedList();
        {
            NodeList list = el.getChildNodes();
            int n = list.getLength();
            for (int i = 0; i < n; i++) {
                Node node = list.item(i);
                if (node instanceof Element) {
                    if ("property".equals(node.getNodeName())) {
                        this.readProperty((Element) node, lineProps);
                    } else if ("faderConfig".equals(node.getNodeName())) {
                        FaderConfig faderConfig = this
                                .readFaderConfig((Element) node);
                        if (faderConfig != null) {
                            faderConfigList.add(faderConfig);
                        }
                    }
                }
            }
        }
        // The fader config array is replaced even when no faderConfig child exists, leaving an
        // empty array.
        config
                .setAudioFaderConfigs((FaderConfig[]) faderConfigList
                        .toArray(new FaderConfig[faderConfigList.size()]));

        TreeMap midiMappingTreeMap = new TreeMap();
        TreeMap midiTriggerTreeMap = new TreeMap();
        {
            Properties customProps = new Properties();
            for (Iterator i = lineProps.entrySet().iterator(); i.hasNext();) {
                Map.Entry me = (Map.Entry) i.next();
                String key = (String) me.getKey();
                String value = (String) me.getValue();
                if (key.startsWith(PROPERTY_PREFIX_MIDI_MAPPING)) {
                    midiMappingTreeMap.put(key
                            .substring(PROPERTY_PREFIX_MIDI_MAPPING.length()),
                            value);
                } else if (key.startsWith(PROPERTY_PREFIX_MIDI_TRIGGER)) {
                    midiTriggerTreeMap.put(key
                            .substring(PROPERTY_PREFIX_MIDI_TRIGGER.length()),
                            value);
                } else {
                    customProps.setProperty(key, value);
                }
            }
            line.setProperties(customProps);
        }
        line.setTimecodeLineConfig(config);

        {
            List midiActionMappingList = new ArrayList(midiMappingTreeMap
                    .size());
            for (Iterator i = midiMappingTreeMap.values().iterator(); i
                    .hasNext();) {
                String spec = (String) i.next();
                MidiMapping mapping = this.parseMidiMapping(spec);
                if (mapping != null) {
                    midiActionMappingList.add(mapping);
                }
            }
            MidiMapping[] midiActionMappings = (MidiMapping[]) midiActionMappingList
                    .toArray(new MidiMapping[midiActionMappingList.size()]);
            line.setMidiMappings(midiActionMappings);
        }

        {
            List midiTriggerList = new ArrayList(midiTriggerTreeMap.size());
            for (Iterator i = midiTriggerTreeMap.values().iterator(); i
                    .hasNext();) {
                String spec = (String) i.next();
                MidiTrigger trigger = this.parseMidiTrigger(spec);
                if (trigger != null) {
                    midiTriggerList.add(trigger);
                }
            }
            MidiTrigger[] midiTriggers = (MidiTrigger[]) midiTriggerList
                    .toArray(new MidiTrigger[midiTriggerList.size()]);
            line.setMidiTriggers(midiTriggers);
        }

        return line;
    }

    /**
     * Mirrors createEditorLineElement: attributes overlay the new line's defaults, and
     * playbackVolume feeds setVolumeFactor. Of the faderCurve children the last one that parses
     * wins, and property children are collected.
     */
    protected EditorLine readEditorLine(Element el) {
        EditorLine line = this.waxLab.createEditorLine();
        EditorLineConfig config = line.getEditorLineConfig();

        {
            line.setName(this.getAttribute(el, "name"));
        }
        {
            String s = this.getAttribute(el, "trackSize");
            int trackSize = this.parseInt(s, -1);
            if (trackSize >= 0) {
                line.setTrackSize(trackSize);
            }
        }

        config.setPlaybackEnabled(this.parseBoolean(this.getAttribute(el,
                "playbackEnabled"), false));
        {
            String s = this.getAttribute(el, "playbackFrameType");
            if (s != null) {
                try {

                    int playFrameType = this.parseFrameType(s);
                    if (playFrameType >= 0) {
                        config.setPlaybackFrameType(playFrameType);
                    }
                } catch (NumberFormatException e) {
                    this.errors.add(e);
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
        {
            String s = this.getAttribute(el, "playbackPorts");
            if (s != null) {
                config.setPlaybackPorts(this.parsePortIds(s));
            }
        }

        {
            String s = this.getAttribute(el, "playbackVolume");
            if (s != null) {
                try {

                    double playVolume = Double.parseDouble(s.trim());
                    config.setVolumeFactor(playVolume);
                } catch (NumberFormatException e) {
                    this.errors.add(e);
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
        {
            String s = this.getAttribute(el, "pitchFactor");
            if (s != null) {
                try {

                    double playPitch = Double.parseDouble(s.trim());
                    config.setPitchFactor(playPitch);
                } catch (NumberFormatException e) {
                    this.errors.add(e);
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
        {
            String s = this.getAttribute(el, "pitchMin");
            if (s != null) {
                try {

                    double pitchMin = Double.parseDouble(s.trim());
                    config.setPitchMin(pitchMin);
                } catch (NumberFormatException e) {
                    this.errors.add(e);
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
        {
            String s = this.getAttribute(el, "pitchMax");
            if (s != null) {
                try {
                    double pitchMax = Double.parseDouble(s.trim());
                    config.setPitchMax(pitchMax);
                } catch (NumberFormatException e) {
                    this.errors.add(e);
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
        {
            String s = this.getAttribute(el, "resampleRate");
            if (s != null) {
                try {

                    float resampleRate = Float.parseFloat(s.trim());
                    config.setResampleRate(resampleRate);
                } catch (NumberFormatException e) {
                    this.errors.add(e);
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }

        config.setInvertedView(this.parseBoolean(this.getAttribute(el,
                "invertedView"), false));
        config.setHideTimecodePoints(this.parseBoolean(this.getAttribute(el,
                "hideTimecodePoints"), false));
        config.setHideFaderPoints(this.parseBoolean(this.getAttribute(el,
                "hideFaderPoints"), false));
        {
            String s = this.getAttribute(el, "timecodeAutoScrolling");
            if (s != null) {
            	config.setTimecodeAutoScrolling(this.parseBoolean(s, false));
            }
        }

        Properties lineProps = new Properties();
        {
            NodeList list = el.getChildNodes();
            int n = list.getLength();
            for (int i = 0; i < n; i++) {
                Node node = list.item(i);
                if (node instanceof Element) {
                    if ("faderCurve".equals(node.getNodeName())) {
                    	FaderCurve curve = this.readFaderCurve((Element) node);
                    	if (curve != null) {
                    		config.setFaderCurve(curve);
                    	}
                    } else if ("property".equals(node.getNodeName())) {
                        this.readProperty((Element) node, lineProps);
                    }
                }
            }
        }
        line.setProperties(lineProps);
        line.setEditorLineConfig(config);

        return line;
    }

    /**
     * Mirrors createMidiLineElement; only the first id in a port attribute is used, and ids
     * unknown to the device become placeholder ports.
     */
    protected MidiLine readMidiLine(Element el) {
        MidiLine line = this.waxLab.createMidiLine();
        MidiLineConfig config = line.getMidiLineConfig();

        {
            line.setName(this.getAttribute(el, "name"));
        }
        {
            String s = this.getAttribute(el, "trackSize");
            int trackSize = this.parseInt(s, -1);
            if (trackSize >= 0) {
                line.setTrackSize(trackSize);
            }
        }

        {
            // A missing, unparseable or non-positive tick rate falls back to 9000.
            float recordingTickRate = this.parseFloat(this.getAttribute(el, "recordingTickRate"), -1);
            if (recordingTickRate <= 0) {
                recordingTickRate = 9000.0f;
            }
            config.setRecordingTickRate(recordingTickRate);
        }
        config.setRecordingEnabled(this.parseBoolean(this.getAttribute(el, "recordingEnabled"), false));
        {
            String s = this.getAttribute(el, "recordingPort");
            if (s != null) {
            	WaxLabPortInfo[] list = this.parsePortIds(s);
                if (list.length > 0) {
                	config.setRecordingPort(list[0]);
                }
            }
        }
        config.setPlaybackEnabled(this.parseBoolean(this.getAttribute(el, "playbackEnabled"), false));
        {
            String s = this.getAttribute(el, "playbackPort");
            if (s != null) {
            	WaxLabPortInfo[] list = this.parsePortIds(s);
                if (list.length > 0) {
                	config.setPlaybackPort(list[0]);
                }
            }
        }
        
        {
        	boolean hideInactiveControls = false;
            String s = this.getAttribute(el, "hideInactiveControls");
            if (s != null) {
            	hideInactiveControls = this.parseBoolean(s, false);
            }
            config.setHideInactiveControls(hideInactiveControls);
        }
        {
        	// -1 stands for unset, the same value the writer leaves out.
        	long hideInactiveControlMillis = -1;
            String s = this.getAttribute(el, "hideInactiveControlMillis");
            if (s != null) {
            	hideInactiveControlMillis = this.parseLong(s, -1);
            }
            config.setHideInactiveControlMillis(hideInactiveControlMillis);
        }

        Properties lineProps = new Properties();
        {
            NodeList list = el.getChildNodes();
            int n = list.getLength();
            for (int i = 0; i < n; i++) {
                Node node = list.item(i);
                if ((node instanceof Element)
                        && "property".equals(node.getNodeName())) {
                    this.readProperty((Element) node, lineProps);
                }
            }
        }
        line.setProperties(lineProps);
        line.setMidiLineConfig(config);

        return line;
    }

    /**
     * Builds an AudioFormat from attributes, returning null without frameRate or on any bad
     * number. It defaults to signed PCM, 16 bits, 2 channels and little-endian, with the sample
     * rate equal to the frame rate. The frame size is channels × bits ÷ 8: 2 channels at 24 bits
     * give 6 bytes.
     */
    protected AudioFormat readAudioFormat(WaxLab studio, Element el) {
        int bitDepth = 16;
        int channels = 2;
        boolean bigEndian = false;

        String sEncoding = this.getAttribute(el, "encoding");
        AudioFormat.Encoding encoding = this.parseEncoding(sEncoding, AudioFormat.Encoding.PCM_SIGNED);

        String sFrameRate = this.getAttribute(el, "frameRate");
        if (sFrameRate == null) {
            return null;
        }

        String sBitDepth = this.getAttribute(el, "bitDepth");
        String sChannels = this.getAttribute(el, "channels");
        String sBigEndian = this.getAttribute(el, "bigEndian");

        float frameRate;
        try {
            frameRate = Float.parseFloat(sFrameRate);
            if (sBitDepth != null) {
                bitDepth = Integer.parseInt(sBitDepth);
            }
            if (sChannels != null) {
                channels = Integer.parseInt(sChannels);
            }
            if (sBigEndian != null) {
                bigEndian = "true".equalsIgnoreCase(sBigEndian);
            }
        } catch (NumberFormatException e) {
            this.errors.add(e);
            logger.log(Level.SEVERE, e.getMessage(), e);
            return null;
        }

        float sampleRate = frameRate;
        int sampleSizeInBits = bitDepth;
        int frameSize = channels * bitDepth / 8;
        AudioFormat format = new AudioFormat(encoding, sampleRate,
                sampleSizeInBits, channels, frameSize, frameRate, bigEndian);
        return format;
    }

    /**
     * Matches the encoding's name as its toString gives it, e.g. "PCM_SIGNED"; anything else,
     * including null, yields the default.
     */
    protected AudioFormat.Encoding parseEncoding(String name, AudioFormat.Encoding defaultEncoding) {
        if (AudioFormat.Encoding.PCM_SIGNED.toString().equals(name)) {
            return AudioFormat.Encoding.PCM_SIGNED;
        } else if (AudioFormat.Encoding.PCM_UNSIGNED.toString().equals(name)) {
            return AudioFormat.Encoding.PCM_UNSIGNED;
        } else if (AudioFormat.Encoding.ALAW.toString().equals(name)) {
            return AudioFormat.Encoding.ALAW;
        } else if (AudioFormat.Encoding.ULAW.toString().equals(name)) {
            return AudioFormat.Encoding.ULAW;
        } else {
            return defaultEncoding;
        }
    }

    /**
     * Always returns a DefaultMidiFaderConfig, even for an element with no attributes. Absent
     * channelMask, initValue, curve and mapping keep the config's defaults. Present but bad
     * channelMask and initValue fall back to 0 and 0.5, and the bad text is recorded as an error.
     */
    protected FaderConfig readFaderConfig(Element el) {
        String faderName = this.getAttribute(el, "faderName");
        String faderType = this.getAttribute(el, "faderType");
        String faderEnabled = this.getAttribute(el, "faderEnabled");
        String channelMask = this.getAttribute(el, "channelMask");
        String reverseMode = this.getAttribute(el, "reverseMode");
        String initValue = this.getAttribute(el, "initValue");
        String faderCurve = this.getAttribute(el, "faderCurve");
        String midiMapping = this.getAttribute(el, "midiMapping");

        DefaultMidiFaderConfig config = new DefaultMidiFaderConfig();
        config.setFaderName(faderName);
        config.setFaderType(DefaultMidiFaderConfig.getFaderType(faderType));
        config.setFaderEnabled(this.parseBoolean(faderEnabled, false));

        if (channelMask != null) {
            config.setChannelMask(this.parseInt(channelMask, 0));
        }
        config.setReverseMode(this.parseBoolean(reverseMode, false));
        if (initValue != null) {
            config.setInitValue(this.parseFloat(initValue, 0.5f));
        }
        if (faderCurve != null) {
            config.setFaderCurve(this.parseFaderCurve(faderCurve));
        }
        if (midiMapping != null) {
            config.setMidiMapping(this.parseMidiMapping(midiMapping));
        }

        return config;
    }

    /**
     * Both key and value must be present; a later property with the same key overwrites the
     * earlier one.
     */
    protected void readProperty(Element el, Properties dest) {
        String key = this.getAttribute(el, "key");
        String value = this.getAttribute(el, "value");
        if ((key != null) && (value != null)) {
            dest.setProperty(key, value);
        }
    }

    /**
     * An absent curve or the text "null" in any case gives no curve. The saved name is applied
     * only to AbstractFaderCurve instances, and parse failures are recorded and give null.
     */
    protected FaderCurve readFaderCurve(Element el) {
        try {
            String curveName = this.getAttribute(el, "name");
        	
            FaderCurve curve = null;
            String s = this.getAttribute(el, "curve");
            if ((s != null) && (!"null".equalsIgnoreCase(s))) {
                curve = FaderCurveUtil.parseFaderCurve(s);
	            if ((curve != null) && (curve instanceof AbstractFaderCurve)) {
	            	AbstractFaderCurve afc = (AbstractFaderCurve) curve;
	            	afc.setName(curveName);
	            }
            }
            
            return curve;
        } catch (Exception e) {
            this.errors.add(e);
            logger.log(Level.SEVERE, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Unlike Element.getAttribute, which returns "" for a missing attribute, this returns null, so
     * callers can tell an absent attribute from an empty one.
     */
    protected String getAttribute(Element el, String name) {
        Attr attr = el.getAttributeNode(name);
        if (attr == null) {
            return null;
        }
        return attr.getValue();
    }

    /**
     * Returns a copy of the errors gathered so far in this instance's life, in the order they were
     * recorded.
     */
    public Throwable[] getErrors() {
        return (Throwable[]) this.errors
                .toArray(new Throwable[this.errors.size()]);
    }

    /* ********************** Convertor utils: ********************** */

    protected String formatBoolean(boolean value) {
        return String.valueOf(value);
    }

    /**
     * Accepts true/false and on/off in any case after trimming ("ON " gives true); anything else,
     * null or empty, gives the default.
     */
    protected boolean parseBoolean(String text, boolean defaultValue) {
        if ((text != null) && (text.length() > 0)) {
            text = text.trim();
            if ("true".equalsIgnoreCase(text)) {
                return true;
            } else if ("false".equalsIgnoreCase(text)) {
                return false;
            } else if ("on".equalsIgnoreCase(text)) {
                return true;
            } else if ("off".equalsIgnoreCase(text)) {
                return false;
            } else {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    protected String formatInt(int value) {
        return String.valueOf(value);
    }

    /**
     * Null or empty text quietly gives the default; unparseable text also gives it but is recorded
     * as an error. parseLong, parseDouble and parseFloat work the same way.
     */
    protected int parseInt(String text, int defaultValue) {
        if ((text != null) && (text.length() > 0)) {
            try {
                return Integer.parseInt(text.trim());
            } catch (NumberFormatException e) {
                this.errors.add(e);
                logger.log(Level.SEVERE, e.getMessage(), e);
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }
    
    protected long parseLong(String text, long defaultValue) {
        if ((text != null) && (text.length() > 0)) {
            try {
                return Long.parseLong(text.trim());
            } catch (NumberFormatException e) {
                this.errors.add(e);
                logger.log(Level.SEVERE, e.getMessage(), e);
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * Drops a trailing ".0" so whole numbers look like integers: 2.0 gives "2", 2.5 stays "2.5",
     * and 1.0E10 stays as it is because it does not end in ".0".
     */
    protected String formatDouble(double value) {
        String s = String.valueOf(value);
        if (s.endsWith(".0")) {
            s = s.substring(0, s.length() - 2);
        }
        return s;
    }

    protected double parseDouble(String text, double defaultValue) {
        if ((text != null) && (text.length() > 0)) {
            try {

                return Double.parseDouble(text.trim());
            } catch (NumberFormatException e) {
                this.errors.add(e);
                logger.log(Level.SEVERE, e.getMessage(), e);
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    protected String formatFloat(float value) {
        String s = String.valueOf(value);
        if (s.endsWith(".0")) {
            s = s.substring(0, s.length() - 2);
        }
        return s;
    }

    protected float parseFloat(String text, float defaultValue) {
        if ((text != null) && (text.length() > 0)) {
            try {
                return Float.parseFloat(text.trim());
            } catch (NumberFormatException e) {
                this.errors.add(e);
                logger.log(Level.SEVERE, e.getMessage(), e);
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }
    
    protected String formatNanos(long nanos) {
    	return LineUtil.formatNanos(nanos);
    }
    
    /**
     * Null gives the default; a NumberFormatException from LineUtil.parseNanos is recorded and
     * also gives the default, which callers use as a "missing" marker.
     */
    protected long parseNanos(String value, long defaultValue) {
    	if (value == null) {
    		return defaultValue;
    	}
    	try {
    		return LineUtil.parseNanos(value);
    	} catch (NumberFormatException e) {
    		this.errors.add(e);
    		logger.log(Level.SEVERE, e.getMessage(), e);
    		return defaultValue;
    	}
    }

    /**
     * Joins non-null ids with commas: {"L", null, "R"} gives "L,R"; a null or empty array gives
     * "".
     */
    protected String formatTrackIds(String[] trackIds) {
        StringBuffer sb = new StringBuffer();
        if (trackIds != null) {
            int num = trackIds.length;
            for (int i = 0; i < num; i++) {
                String trackId = trackIds[i];
                if (trackId != null) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(trackId);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Splits on commas, trims and drops empty tokens: " L , ,R" gives ["L", "R"]. Callers pass
     * only non-null text.
     */
    protected String[] parseTrackIds(String value) {
        LinkedList list = new LinkedList();
        StringTokenizer tok = new StringTokenizer(value, ",", false);
        while (tok.hasMoreTokens()) {
            String s = tok.nextToken();
            s = s.trim();
            if (s.length() > 0) {
                list.add(s);
            }
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * Skips null ports and ports without an id; an empty list is written as "".
     */
    protected String formatPortIds(WaxLabPortInfo[] ports) {
        StringBuffer sb = new StringBuffer();
        if (ports != null) {
            int num = ports.length;
            for (int i = 0; i < num; i++) {
                WaxLabPortInfo port = ports[i];
                if (port != null) {
                    String portId = port.getId();
                    if (portId != null) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(portId);
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Each id maps to the device port of that id from waxLabPortMap, or else to a new
     * WaxLabPortInfo carrying only the id, so settings for ports that are not connected survive a
     * load-save cycle. Before readWaxLab fills the map, every id becomes such a placeholder.
     */
    protected WaxLabPortInfo[] parsePortIds(String value) {
        LinkedList list = new LinkedList();
        StringTokenizer tok = new StringTokenizer(value, ",", false);
        while (tok.hasMoreTokens()) {
            String s = tok.nextToken();
            s = s.trim();
            if (s.length() > 0) {
                WaxLabPortInfo info = (WaxLabPortInfo) this.waxLabPortMap
                        .get(s);
                if (info == null) {
                    info = new WaxLabPortInfo();
                    info.setId(s);
                }
                list.add(info);
            }
        }
        return (WaxLabPortInfo[]) list.toArray(new WaxLabPortInfo[list.size()]);
    }

    /**
     * Codes 1 to 5 get names and any other code is written as a number ("7" reads back as 7);
     * parseSampleType accepts both forms and returns -1 for empty or unparseable text.
     */
    protected String formatSampleType(int sampleType) {
        switch (sampleType) {
        case 1:
            return SAMPLE_TYPE_SIGNED_16;
        case 2:
            return SAMPLE_TYPE_SIGNED_24;
        case 3:
            return SAMPLE_TYPE_SIGNED_32;
        case 4:
            return SAMPLE_TYPE_FLOAT_32;
        case 5:
            return SAMPLE_TYPE_FLOAT_64;
        default:
            return String.valueOf(sampleType);
        }
    }

    protected int parseSampleType(String value) {
        if ((value != null) && (value.length() > 0)) {
            value = value.trim();
            if (SAMPLE_TYPE_SIGNED_16.equals(value)) {
                return 1;
            } else if (SAMPLE_TYPE_SIGNED_24.equals(value)) {
                return 2;
            } else if (SAMPLE_TYPE_SIGNED_32.equals(value)) {
                return 3;
            } else if (SAMPLE_TYPE_FLOAT_32.equals(value)) {
                return 4;
            } else if (SAMPLE_TYPE_FLOAT_64.equals(value)) {
                return 5;
            } else {
                try {
                    int sampleType = Integer.parseInt(value.trim());
                    return sampleType;
                } catch (NumberFormatException e) {
                    this.errors.add(e);
                    logger.log(Level.SEVERE, e.getMessage(), e);
                    return -1;
                }
            }
        } else {
            return -1;
        }
    }

    /**
     * Same scheme as sample types for codes 1 and 2; parseFrameType returns -1 for empty or
     * unparseable text.
     */
    protected String formatFrameType(int frameType) {
        switch (frameType) {
        case 1:
            return FRAME_TYPE_MONO;
        case 2:
            return FRAME_TYPE_STEREO;
        default:
            return String.valueOf(frameType);
        }
    }

    protected int parseFrameType(String value) {
        if ((value != null) && (value.length() > 0)) {
            value = value.trim();
            if (FRAME_TYPE_MONO.equals(value)) {
                return 1;
            } else if (FRAME_TYPE_STEREO.equals(value)) {
                return 2;
            } else {
                try {
                    int frameType = Integer.parseInt(value.trim());
                    return frameType;
                } catch (NumberFormatException e) {
                    this.errors.add(e);
                    logger.log(Level.SEVERE, e.getMessage(), e);
                    return -1;
                }
            }
        } else {
            return -1;
        }
    }
    
    /**
     * Channel count for the known frame types, 1 for mono and 2 for stereo, and -1 otherwise.
     */
    public static int getFrameTypeChannelCount(int frameType) {
        switch (frameType) {
        case 1:
        	return 1;
        case 2:
            return 2;
        default:
            return -1;
        }
    }

    /**
     * The saved mapping text is whatever toString yields; load hands that text to
     * MidiMapping.parseMidiMapping, so the two must agree for mappings to survive. Triggers use
     * the same pairing below.
     */
    protected String formatMidiMapping(MidiMapping mapping) {
        return mapping.toString();
    }

    protected MidiMapping parseMidiMapping(String value) {
        return MidiMapping.parseMidiMapping(value);
    }

    protected String formatMidiTrigger(MidiTrigger trigger) {
        return trigger.toString();
    }

    protected MidiTrigger parseMidiTrigger(String value) {
        return MidiTrigger.parseMidiTrigger(value);
    }

    /**
     * Fader curves in fader configs are stored as FaderCurveUtil's text form and parsed back with
     * its matching parser.
     */
    protected String formatFaderCurve(FaderCurve faderCurve) {
        return FaderCurveUtil.formatFaderCurve(faderCurve);
    }

    protected FaderCurve parseFaderCurve(String value) {
        return FaderCurveUtil.parseFaderCurve(value);
    }

}
