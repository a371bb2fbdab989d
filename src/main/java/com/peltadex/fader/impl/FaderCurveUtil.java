/*
 * Static helpers that create default curves, reverse curves and convert curves to and from text.
 * formatFaderCurve writes the simple class name followed by bracketed key=value pairs, for example
 * LinearFaderCurve[name=Main][cutIn=1.0E-4][decay=0.49], and parseFaderCurve reads that form back.
 * Parsing resolves the type against CURVE_TYPES, then builds the instance with any type-specific
 * property and applies the common name, cutIn and decay properties. parseProperties splits the
 * bracket part into pairs, and parseFloatArray reads the value list of an array curve.
 */
package com.peltadex.fader.impl;

import com.dravivik.util.Tools;
import com.peltadex.fader.FaderCurve;

import java.util.Properties;
import java.util.StringTokenizer;

public class FaderCurveUtil {

	/**
	 * Cut-in given to every curve built by createDefaultFaderCurve.
	 */
	public static final float DEFAULT_MINIMUM_CUTIN = 0.0001F;
	/**
	 * Decay used when createDefaultFaderCurve is asked for a crossfader curve; line faders get
	 * DEFAULT_LINEFADER_DECAY instead.
	 */
	public static final float DEFAULT_CROSSFADER_DECAY = 0.49f;
	public static final float DEFAULT_LINEFADER_DECAY = 1f;

	public static final String DEFAULT_ARRAY_SEPARATOR = " : "; //$NON-NLS-1$
	/**
	 * Characters that split array values when parsing; the space and colon of
	 * DEFAULT_ARRAY_SEPARATOR are both in this set, so a formatted array parses back.
	 */
	public static final String ARRAY_SEPARATORS = " :  ,;:/|\\\t\r\n"; //$NON-NLS-1$

	/**
	 * Types parseFaderCurve can resolve from a name; the first entry that matches wins.
	 */
	@SuppressWarnings("rawtypes")
	static final Class[] CURVE_TYPES = new Class[] {
		LinearFaderCurve.class,
		SharpFaderCurve.class,
		Cosine1FaderCurve.class,
		Cosine2FaderCurve.class,
		ExponentialFaderCurve.class,
		ArrayFaderCurve.class,
	};

	private FaderCurveUtil() {
	}

	public static final FaderCurve createDefaultFaderCurve(String name, boolean crossfader) {
		final LinearFaderCurve curve = new LinearFaderCurve();
		curve.setName(name);
		curve.setCutIn(DEFAULT_MINIMUM_CUTIN);
		curve.setDecay(crossfader ? DEFAULT_CROSSFADER_DECAY : DEFAULT_LINEFADER_DECAY);
		return curve;
	}

	/**
	 * Reversing toggles: a ReverseFaderCurve is unwrapped rather than wrapped again, so reversing
	 * a curve twice returns the original instance.
	 */
	public static final FaderCurve getReversedFaderCurve(FaderCurve curve) {
		if (curve == null) {
			return null;
		}
		
		if (curve instanceof ReverseFaderCurve) {
			final ReverseFaderCurve rfc = (ReverseFaderCurve) curve;
			return rfc.getCurve();
		} else {
			return new ReverseFaderCurve(curve);
		}
	}

	public static final String formatFaderCurve(FaderCurve curve) throws IllegalArgumentException {
		// The curve must not be null, since getClass is called on it; only the simple class name
		// is written, e.g. com.peltadex.fader.impl.LinearFaderCurve becomes LinearFaderCurve.
		String typeName = curve.getClass().getName();
		int pos = typeName.lastIndexOf('.');
		if (pos >= 0) {
			typeName = typeName.substring(pos + 1);
		}
		StringBuffer sb = new StringBuffer();
		sb.append(typeName);

		if (curve instanceof AbstractFaderCurve) {
			final AbstractFaderCurve afc = (AbstractFaderCurve) curve;

			String name = afc.getName();
			float cutIn = afc.getCutIn();
			float decay = afc.getDecay();

			sb.append("[name="); //$NON-NLS-1$
			sb.append(String.valueOf(name));
			sb.append("]"); //$NON-NLS-1$

			sb.append("[cutIn="); //$NON-NLS-1$
			sb.append(String.valueOf(cutIn));
			sb.append("]"); //$NON-NLS-1$

			sb.append("[decay="); //$NON-NLS-1$
			sb.append(String.valueOf(decay));
			sb.append("]"); //$NON-NLS-1$

			// Only exponential and array curves add a property of their own; other
			// AbstractFaderCurve types write just name, cutIn and decay, and
			// non-AbstractFaderCurve types write the class name alone.
			if (afc instanceof ExponentialFaderCurve) {
				ExponentialFaderCurve efc = (ExponentialFaderCurve) afc;
				float exponent = efc.getExponent();
				sb.append("[exponent="); //$NON-NLS-1$
				sb.append(String.valueOf(exponent));
				sb.append("]"); //$NON-NLS-1$
			}

			else if (afc instanceof ArrayFaderCurve) {
				ArrayFaderCurve arfc = (ArrayFaderCurve) afc;
				int len = arfc.getArrayLength();
				// Copies the curve's values into a new array of its reported length before
				// formatting.
				float[] arr = new float[len];
				arfc.getArrayValues(arr, 0, len);
				
				sb.append("[array="); //$NON-NLS-1$
				final String arrayString = formatFloatArray(arr, DEFAULT_ARRAY_SEPARATOR);
				sb.append(String.valueOf(arrayString));
				sb.append("]"); //$NON-NLS-1$
			}
		}

		return sb.toString();
	}

	@SuppressWarnings("rawtypes")
	public static final FaderCurve parseFaderCurve(String text) throws IllegalArgumentException {
		// Null, empty or "null" in any letter case all mean no curve, which matches getAsText
		// returning null for no curve.
		if (text == null || text.length() < 1 || "null".equalsIgnoreCase(text)) { //$NON-NLS-1$
			return null;
		}

		// Extract type and property spec
		String type = text;
		String spec = null;
		// Everything after the first '[' is the property spec, e.g.
		// "ExponentialFaderCurve[exponent=2.0]" gives type "ExponentialFaderCurve" and spec
		// "exponent=2.0]".
		int pos = type.indexOf('[');
		if (pos >= 0) {
			spec = type.substring(pos + 1);
			type = type.substring(0, pos);
		}

		// Extract short class name
		String shortType = type;
		// Stripping the package lets a qualified name from another package still match by simple
		// name.
		pos = shortType.lastIndexOf('.');
		if (pos >= 0) {
			shortType = shortType.substring(pos + 1);
		}

		// Try to see if one of the well known curve classes
		Class curveType = null;
		if (curveType == null && type != null) {
			Class[] availCurveTypes = CURVE_TYPES;

			// First try full class name
			for (int i = 0; i < availCurveTypes.length; i++) {
				Class ct = availCurveTypes[i];
				if (ct != null) {
					String curveTypeName = ct.getName();
					if (curveTypeName.equalsIgnoreCase(type)) {
						curveType = ct;
						break;
					}
				}
			}

			// Then try short class name
			if (curveType == null) {
				// Case-insensitive match on the simple name, e.g. "linearfadercurve" resolves to
				// LinearFaderCurve.
				for (int i = 0; i < availCurveTypes.length; i++) {
					Class ct = availCurveTypes[i];
					if (ct != null) {
						String curveTypeName = ct.getName();
						pos = curveTypeName.lastIndexOf('.');
						if (pos >= 0) {
							curveTypeName = curveTypeName.substring(pos + 1);
						}
						if (curveTypeName.equalsIgnoreCase(shortType)) {
							curveType = ct;
							break;
						}
					}
				}
			}
		}

		FaderCurve faderCurve = null;

		// Parse property spec
		Properties curveProps = parseProperties(spec);

		if (curveType != null) {
			if (LinearFaderCurve.class == curveType) {
				faderCurve = new LinearFaderCurve();
			} else if (SharpFaderCurve.class == curveType) {
				faderCurve = new SharpFaderCurve();
			} else if (Cosine1FaderCurve.class == curveType) {
				faderCurve = new Cosine1FaderCurve();
			} else if (Cosine2FaderCurve.class == curveType) {
				faderCurve = new Cosine2FaderCurve();
			} else if (ExponentialFaderCurve.class == curveType) {
				String value = curveProps.getProperty("exponent"); //$NON-NLS-1$
				// The exponent defaults to 1 when it is missing, blank or not a number.
				float exponent = 1f;
				if (value != null) {
					value = value.trim();
					if (value.length() > 0) {
						try {
							exponent = Float.parseFloat(value);
						} catch (NumberFormatException ex) {
							// OK
						}
					}
				}
				faderCurve = new ExponentialFaderCurve(exponent);
			} else if (ArrayFaderCurve.class == curveType) {
				float[] array = null;
				String value = curveProps.getProperty("array"); //$NON-NLS-1$
				if (value != null) {
					// Values are clamped to 0..1; an empty or all-invalid list leaves faderCurve
					// null and leads to the unsupported-specification exception below.
					array = parseFloatArray(value, FaderCurveUtil.ARRAY_SEPARATORS);
				}
				if (array != null && array.length > 0) {
					faderCurve = new ArrayFaderCurve(array);
				}
			} else if (FaderCurve.class.isAssignableFrom(curveType)) {
				try {
					faderCurve = (FaderCurve) Tools.newInstance(curveType);
				} catch (Throwable ex) {
					throw new IllegalArgumentException("s"); //$NON-NLS-1$
				}
			}
		}

		// Reached for a type not found in CURVE_TYPES or for an array curve without usable values.
		if (faderCurve == null) {
			throw new IllegalArgumentException("Unsupported fader curve specification: " + text); //$NON-NLS-1$
		}

		if (faderCurve instanceof AbstractFaderCurve) {
			final AbstractFaderCurve afc = (AbstractFaderCurve) faderCurve;

			// The name is applied verbatim; cutIn and decay are trimmed, and blank or unparsable
			// values keep whatever the new instance already had.
			String value = curveProps.getProperty("name"); //$NON-NLS-1$
			if (value != null) {
				afc.setName(value);
			}

			value = curveProps.getProperty("cutIn"); //$NON-NLS-1$
			if (value != null) {
				value = value.trim();
				if (value.length() > 0) {
					try {
						afc.setCutIn(Float.parseFloat(value));
					} catch (NumberFormatException ex) {
						// OK
					}
				}
			}
			
			value = curveProps.getProperty("decay"); //$NON-NLS-1$
			if (value != null) {
				value = value.trim();
				if (value.length() > 0) {
					try {
						afc.setDecay(Float.parseFloat(value));
					} catch (NumberFormatException ex) {
						// OK
					}
				}
			}
		}

		return faderCurve;
	}

	/**
	 * Tokenizes on both bracket characters, so "name=A][cutIn=0.5]" yields "name=A" and
	 * "cutIn=0.5"; tokens without '=' are skipped, keys and values are trimmed, and a repeated key
	 * keeps its last value.
	 */
	protected static final Properties parseProperties(String text) {
		Properties props = new Properties();
		if (text == null) {
			return props;
		}

		final StringTokenizer tok = new StringTokenizer(text, "[]", false); //$NON-NLS-1$
		while (tok.hasMoreTokens()) {
			String s = tok.nextToken();
			// The split is at the first '=', so a value may itself contain '='.
			int pos = s.indexOf('=');
			if (pos < 0) {
				continue;
			}
			String key = s.substring(0, pos).trim();
			String val = s.substring(pos + 1).trim();
			props.setProperty(key, val);
		}

		return props;
	}

	/**
	 * A null array gives an empty string; {0.0f, 0.5f} with " : " gives "0.0 : 0.5".
	 */
	public static final String formatFloatArray(float[] array, String separator) {
		StringBuffer sb = new StringBuffer();
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (i > 0) {
					sb.append(separator);
				}
				sb.append(Float.toString(array[i]));
			}
		}
		return sb.toString();
	}

	/**
	 * The text must not be null, since it goes straight into StringTokenizer. Unparsable tokens
	 * are dropped and values are clamped to 0..1, so "0.2 : 1.5 : x : -3" yields {0.2, 1.0, 0.0}.
	 */
	public static final float[] parseFloatArray(String text, String separators) {
		int size = 0;
		float[] arr = new float[16];

		final StringTokenizer tok = new StringTokenizer(text, separators, false);
		while (tok.hasMoreTokens()) {
			String s = tok.nextToken();
			s = s.trim();

			if (s.length() < 1) {
				continue;
			}

			try {
				float value = Float.parseFloat(s);
				if (value < 0f) {
					value = 0f;
				} else if (value > 1f) {
					value = 1f;
				}

				// The buffer starts at 16 slots and doubles whenever it is full.
				if (size >= arr.length) {
					float[] grown = new float[arr.length * 2];
					System.arraycopy(arr, 0, grown, 0, size);
					arr = grown;
				}
				arr[size++] = value;
			} catch (NumberFormatException ex) {
				// OK, just ignore
			}
		}

		// Copies into an array of the exact count so callers see no unused slots.
		float[] result = new float[size];
		System.arraycopy(arr, 0, result, 0, size);
		return result;
	}
}
