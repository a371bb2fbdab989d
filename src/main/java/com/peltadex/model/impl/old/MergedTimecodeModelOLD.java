/*
 * Merges several timecode models into one single-channel timeline measured in this model's own
 * frame rate. validate sorts the models by start time and builds a contiguous, ascending array of
 * parts. Each model's span becomes a ModelPart, cut short where the next model starts. Each gap
 * before a model becomes a SpinPart that ramps linearly from the previous value to the model's
 * first sample, and a final FillPart holds the last value indefinitely. getValues binary-searches
 * the part containing the position, then walks forward through consecutive parts to fill the
 * output. The list mutators clear the valid flag and recompute the length, and the parts are
 * rebuilt lazily on the next read through getParts.
 */
package com.peltadex.model.impl.old;

import com.dravivik.util.Resource;
import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.model.MutableLineChunk;
import com.peltadex.model.TimecodeModel;
import com.peltadex.model.impl.AbstractLineModel;

import java.io.IOException;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A model which combines multiple other models.
 */
public class MergedTimecodeModelOLD extends MergedSampleModelOLD implements TimecodeModel{

	/**
	 * start and end are positions in this model's frames, with start inclusive and end exclusive;
	 * factor converts those frames into frames of the part's source.
	 */
	protected static abstract class Part{
		final double start, end, factor;
		
		public Part(double start, double end, double factor){
			this.start = start;
			this.end = end;
			this.factor = factor;
		}
		
		public abstract void getValues(double framePos, double framesPerUnit, double[] dst, int off, int len) throws IOException;
		
		public String toString(){
			return super.toString()+"[start="+start+", end="+end+", factor="+factor+"]";
		}
	}
	
	protected static class ModelPart extends Part{
		final TimecodeModel model;
		
		public ModelPart(double start, double end, double factor, TimecodeModel model){
			super(start, end, factor);
			this.model = model;
		}
		
		/**
		 * framePos and framesPerUnit arrive already relative to start and scaled by factor.
		 */
		public void getValues(double framePos, double framesPerUnit, double[] dst, int off, int len) throws IOException{
			model.getValues(framePos, framesPerUnit, dst, off, len);
		}
	}
	
	protected static class FillPart extends Part{
		private final double value;
		
		public FillPart(double start, double end, double value){
			super(start, end, 1);
			this.value = value;
		}
		
		public void getValues(double framePos, double framesPerUnit, double[] dst, int off, int len) throws IOException{
			for(int x = off, z = off + len; x < z;)
				dst[x++] = value;
		}
	}
	
	/**
	 * The value at framePos is interpolated between startValue (at 0) and endValue (at frameLen).
	 * validate only creates one when start is below end, so frameLen is positive there.
	 */
	protected static class SpinPart extends Part{
		private final double startValue, endValue, incValue, frameLen;
		
		public SpinPart(double start, double end, double startValue, double endValue){
			super(start, end, 1);
			this.startValue = startValue;
			this.endValue = endValue;
			frameLen = end - start;
			incValue = frameLen <= 0? 0 : (endValue - startValue) / frameLen;
		}
		
		public void getValues(double framePos, double framesPerUnit, double[] dst, int off, int len) throws IOException{
			// Worked example with frameLen 100, startValue 0, endValue 50: incValue is 0.5, and
			// framePos 20 with framesPerUnit 2 gives v = 50*0.2 = 10 and step u = 1, so the output
			// is 10, 11, 12, and so on.
			double v = endValue * (framePos/frameLen) + startValue * (1 - (framePos/frameLen)), u = incValue * framesPerUnit;
			for(int x = off, z = off + len; x < z;){
				dst[x++] = v;
				v += u;
			}
		}
	}
	
	/**
	 * Start of the first ramp, so the ramp into the first model begins at initValue well before
	 * frame 0. Negative read positions are rejected anyway.
	 */
	private static final double LOWEST_VALUE = -1e7;
	
	private List models = new ArrayList();// TimecodeModel instances
	/**
	 * Sorted, gap-free parts built by validate; read only through getParts so a stale array is
	 * rebuilt first.
	 */
	private Part[] parts;
	private boolean valid = false;
	private long samples;
	private double initValue;
	private String name;
	private Resource resource;
	
	private String trackIds[];
	
	
    public MergedTimecodeModelOLD(float frameRate){
        super(1, frameRate);
    }
    
    public String toString(){
    	return super.toString()+"[models="+models.size()+"]";
    }
    
    /** Returns the value which is used when no model overrides the position. */
    public double getInitValue(){
    	return initValue;
    }
    
    /** Sets the value which is used when no model overrides the position. Default is 0. */
    public void setInitValue(double initValue){
    	this.initValue = initValue;
    	// Marks the parts stale, so the next read rebuilds the ramps and the fill with the new
    	// value.
    	invalidate();
    }
    
	public void getValues(long framePosition, double[] dst, int off, int len) throws IOException {
		// Reads one output value per frame.
		getValues(framePosition, 1, dst, off, len);
	}	
    
    public void getValues(double framePosition, double framesPerUnit, double[] dst, int off, int len) throws IOException{
    	if(framePosition < 0)
    		throw new IllegalArgumentException("Invalid frame position: "+framePosition);
    	Part[] parts = getParts();
    	int np = parts.length;
    	// binary search
    	Part part = null;
    	int i = -1;
    	// Finds the part with start <= framePosition < end. This relies on the parts being sorted
    	// and contiguous; part stays null if none matches.
    	for(int lo = 0, hi = np - 1; lo <= hi;){
    		i = (lo + hi) >> 1;
    		Part p = parts[i];
    		if(p.start > framePosition){
    			hi = i - 1;
    			continue;
    		}
    		if(p.end <= framePosition){
    			lo = i + 1;
    			continue;
    		}
    		part = p;
    		break;
    	}
    	for(int num, x = off, z = off + len; part != null;){
    		// Counts the output units this part can supply: the remaining length, capped at ceil
    		// of the distance to the part end divided by the step. With end 10, position 7 and
    		// step 2, ceil(1.5) = 2 units come from this part (positions 7 and 9), and the
    		// position then advances to 11.
    		num = (int)Math.min(z - x, Math.ceil((part.end - framePosition)/framesPerUnit));
    		if(num > 0){
    			// Converts to the part's own coordinates: the offset from the part start, and the
    			// step, both scaled into source frames.
    			double pos = (framePosition - part.start) * part.factor;
    			double fpu = framesPerUnit * part.factor;
    			part.getValues(pos, fpu, dst, x, num);
				x += num;
				if(x >= z)
					return;
    			framePosition += num * framesPerUnit;
			}
    		i++;
    		if(i >= np)
    			break;
    		part = parts[i];
   			// Advancing by whole units with ceil always lands at or past the old part's end, which
   			// is the next part's start. A position still before that start means the parts are not
   			// contiguous.
   			if(framePosition < part.start)
				throw new IllegalStateException("Invalid part: pos="+framePosition+", part="+part+", framesPerUnit="+framesPerUnit+", num="+num);
    	}
    	// Reached when no part contains the start position, or when the parts run out before len
    	// values are written.
    	throw new IOException("End of model reached: framePosition="+framePosition+", framesPerUnit="+framesPerUnit+", len="+len+", parts="+np);
    }
    
    public synchronized int getTimecodeModelCount(){
        return models.size();
    }
    
    public synchronized TimecodeModel getTimecodeModelAt(int index){
    	return (TimecodeModel)models.get(index);
    }
    
    public synchronized void addTimecodeModel(TimecodeModel model){
        // A null model is ignored here; addTimecodeModels does no such filtering.
        if(model == null)
            return;
        models.add(model);
        valid = false;
        adjustFrameLength();
    }
    
    public synchronized void addTimecodeModels(TimecodeModel[] arr){
    	int n = arr.length;
        if(n < 1)
            return;
        for(int i = 0; i < n; i++)
        	models.add(arr[i]);
        valid = false;
        adjustFrameLength();
    }
    
    public synchronized void removeTimecodeModel(TimecodeModel model){
        // Matching uses equals through List.indexOf; an absent model leaves everything unchanged.
        int index = models.indexOf(model);
        if(index >= 0)
            removeTimecodeModelAt(index);
    }
    
    public synchronized void removeTimecodeModelAt(int index){
    	models.remove(index);
    	valid = false;
	    adjustFrameLength();
    }
    
    public synchronized void removeAllTimecodeModels(){
        if(models.isEmpty())
            return;
        models.clear();
        valid = false;
        adjustFrameLength();
    }
    
    /** Updates the frame length value. */
    protected synchronized void adjustFrameLength(){
        // Tracks the largest end time in ms over all models; with no models it stays 0, so the
        // length becomes 0.
        double frames = 0;
        for(Iterator i = models.iterator(); i.hasNext();){
            TimecodeModel model = (TimecodeModel)i.next();
            double f = model.getFrameRate();
            long l = model.getFrameLength();
            double ms1 = AbstractLineModel.getStartTime(model);
            double ms2 = ms1 + l * 1000.0 / f;
            if(ms2 > frames)
            	frames = ms2;
        }
        // Latest model end in ms, converted to frames at this model's rate and truncated.
        // Example: 4410 frames at 44100 Hz is 100 ms, which is 100 frames at 1000 Hz.
        samples = (long)(frames * getFrameRate() / 1000.0);
    }
    
    protected synchronized Part[] getParts() throws IOException{
    	if(!valid)
    		validate();
		return parts;
	}
    
    public synchronized boolean isValid(){
    	return valid;
    }
    
    public synchronized void invalidate(){
    	valid = false;
    }
    
	public synchronized void validate() throws IOException{
		// Sorts a copy of the list by start time, so the registration order in models is
		// untouched.
		TimecodeModel[] tma = (TimecodeModel[])models.toArray(new TimecodeModel[models.size()]);
    	java.util.Arrays.sort(tma, new Comparator(){
    		public int compare(Object arg0, Object arg1){
    			TimecodeModel a = (TimecodeModel)arg0, b = (TimecodeModel)arg1;
    			return Double.compare(AbstractLineModel.getStartTime(a), AbstractLineModel.getStartTime(b));
    		}
    	});
		LinkedList partList = new LinkedList();
		double pos = LOWEST_VALUE, value = initValue;
		// fact is this model's frames per millisecond.
		double fact = getFrameRate() / 1000.0, factor;
		double[] dst = new double[1];
		for(int i = 0, n = tma.length; i < n; i++){
			TimecodeModel m = tma[i];
			long frames = m.getFrameLength();
			if(frames < 1)
				continue;
			double rate = m.getFrameRate();
			// factor is source frames per frame of this model. For example, a 44100 Hz source
			// under a 1000 Hz merge gives fact 1 and factor 44.1, so 4410 source frames span 100
			// merged frames.
			factor = rate / 1000.0 / fact;
			double start = AbstractLineModel.getStartTime(m) * fact;
			double end = start + frames / factor;
			if((i + 1) < n){
				TimecodeModel next = tma[i + 1];
				double nextStart = AbstractLineModel.getStartTime(next) * fact;
				// Overlap is resolved in favour of the later-starting model: this one is cut where
				// the next begins.
				if(nextStart < end)
					end = nextStart;
			}
			// A model fully covered by its successor, such as two models with the same start,
			// contributes no part.
			if(end <= start)
				continue;
			long fl = m.getFrameLength();
			// A gap since the previous part gets a ramp from the carried value to this model's
			// first sample.
			if(start > pos){
				double fv;
				if(fl > 0){
					m.get(0, dst, 0, 1);
					fv = dst[0];
				}else
					fv = value;
				partList.add(new SpinPart(pos, start, value, fv));
			}
			partList.add(new ModelPart(start, end, factor, m));
			pos = end;
			if(fl > 0){
				// The value carried to the next ramp or the final fill is the model's last frame,
				// even when its part was cut short.
				m.get(fl - 1, dst, 0, 1);
				value = dst[0];
			}
		}
		factor = 1;
		// Ending at Double.MAX_VALUE lets any position after the last model resolve to the last
		// value.
		partList.add(new FillPart(pos, Double.MAX_VALUE, value));
    	parts = (Part[])partList.toArray(new Part[partList.size()]);
    	valid = true;
    }
	
	public long getSamples(){
    	return samples;
    }
	
	public void get(long i, double[] dst, int off, int len) throws IOException{
		// framesPerUnit 1 gives one value per frame starting at frame i.
		getValues(i, 1, dst, off, len);
	}	
	
	public void get(long i, float[] dst, int off, int len) throws IOException{
		throw new UnsupportedOperationException();
	}	
	
	public float getFloat(long i) throws IOException{
		throw new UnsupportedOperationException();
	}	
	
	public double getDouble(long i) throws IOException{
		throw new UnsupportedOperationException();
	}	
	
	public void get(long i, DoubleBuffer dst, int len) throws IOException{
		throw new UnsupportedOperationException();
	}	
	
	public void get(long i, FloatBuffer dst, int len) throws IOException{
		throw new UnsupportedOperationException();
	}	
	
	public void get(long i, SampleBuffer dst, int off, int len) throws IOException{
		throw new UnsupportedOperationException();
	}
	
	public String getName(){
		return name;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public Resource getResource(){
		return resource;
	}
	
	public void setResource(Resource resource){
		this.resource = resource;
	}
	
	public boolean isModelEmpty(){
		// Emptiness follows the length from adjustFrameLength, not the built parts.
		return samples < 1;
	}
	
	public boolean isEmpty(){
		return samples < 1;
	}
	
	public long getFrameLength(){
		return samples;
	}
	
	public long getUnitLength(){
		return samples;
	}
	
	public float getUnitRate(){
		return frameRate;
	}
	
	public double getTimeLength(){
		// The length in ms at this model's rate; 100 frames at 1000 Hz gives 100 ms.
		return samples * 1000.0 / frameRate;
	}
	
	public long getNanoLength(){
		// Rounds up to whole nanoseconds; 100 ms gives 100000000.
		return (long)Math.ceil(getTimeLength() * 1e6);
	}

	public MutableLineChunk createLineChunk(long chunkOfs, long chunkEnd, long modelOfs, long modelEnd) {
		throw new UnsupportedOperationException();
	}

	public int getChunkCount() {
		throw new UnsupportedOperationException();
	}
	
	public String[] getTrackIds() {
		return trackIds;
	}
	
	public void setTrackIds(String[] trackIds) {
		this.trackIds = trackIds;
	}
}
