package com.peltadex.studio.dist;

import com.dravivik.infection.DistributionDescriptor;

/**
 * wax monster studio distribution descriptor
 *
 */
public class PeltaDexStudioDistributionDescriptor extends DistributionDescriptor {

}
