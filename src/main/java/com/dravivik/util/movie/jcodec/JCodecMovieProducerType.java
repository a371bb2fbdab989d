/*
 * Describes the JCodec producer to the movie framework with a fixed id, name and description. It
 * also acts as a factory that creates JCodecMovieProducer instances linked back to this type.
 */
package com.dravivik.util.movie.jcodec;

import com.dravivik.util.movie.MovieProducer;
import com.dravivik.util.movie.MovieProducerType;

public class JCodecMovieProducerType implements MovieProducerType {

    /**
     * Unique identifier of the movie producer type.
     */
    public static final String PRODUCER_ID = "JCodecMovieProducerType";

    /**
     * Name of movie producer.
     */
    protected static final String PRODUCER_NAME = "JCodec Movie Producer";

    /**
     * Description of movie producer.
     */
    protected static final String PRODUCER_DESCR = "Generates a movie file using the JCodec API.";


    /**
     * @see com.dravivik.util.movie.MovieProducerType#getId()
     */
    @Override
    public String getId() {
        return PRODUCER_ID;
    }


    /**
     * @see com.dravivik.util.movie.MovieProducerType#getName()
     */
    @Override
    public String getName() {
        return PRODUCER_NAME;
    }


    /**
     * @see com.dravivik.util.movie.MovieProducerType#getDescription()
     */
    @Override
    public String getDescription() {
        return PRODUCER_DESCR;
    }


    /**
     * @see com.dravivik.util.movie.MovieProducerType#createMovieProducer()
     */
    @Override
    public MovieProducer createMovieProducer() throws Exception {
        // Each call returns a new producer; setType can be called here only because
        // JCodecMovieProducer overrides it in this package.
        JCodecMovieProducer mpj = new JCodecMovieProducer();
        mpj.setType(this);
        return mpj;
    }

}
