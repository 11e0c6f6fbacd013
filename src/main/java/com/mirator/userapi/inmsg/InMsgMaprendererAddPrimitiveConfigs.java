/*
 * Sends eight lists of primitive configurations, one per primitive type, bundled into one
 * PrimitiveConfigVecs whose own serialize and size decide the payload after the header.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.ArrowCfg;
import com.mirator.userapi.common.IconCfg;
import com.mirator.userapi.common.IconWithTextCfg;
import com.mirator.userapi.common.PolygonCfg;
import com.mirator.userapi.common.PolylineCfg;
import com.mirator.userapi.common.PrimitiveConfigVecs;
import com.mirator.userapi.common.RasterCfg;
import com.mirator.userapi.common.SVGCfg;
import com.mirator.userapi.common.TextCfg;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Add primitive configurations as as array of structures 
 *
 */
public class InMsgMaprendererAddPrimitiveConfigs extends InMsg {

	PrimitiveConfigVecs mPrimCfgVecs;

	/**
	 * The lists are passed to the wrapper in the order received, so the wrapper alone decides how
	 * they are laid out.
	 */
	public InMsgMaprendererAddPrimitiveConfigs(
			final int requestId,
			ArrayList<PolygonCfg> polygonCfgs, 
			ArrayList<PolylineCfg> polylineCfgs, 
			ArrayList<ArrowCfg> arrowCfgs,
			ArrayList<TextCfg> textCfgs, 
			ArrayList<IconCfg> iconCfgs,
			ArrayList<RasterCfg> rasterCfgs,
			ArrayList<IconWithTextCfg> iconWithTextCfgs, 
			ArrayList<SVGCfg> svgCfgs) {
		super(InMsgID.MAPRENDERER_ADD_PRIMITIVE_CONFIGS, requestId);
		mPrimCfgVecs = new PrimitiveConfigVecs(polygonCfgs, polylineCfgs,arrowCfgs,
				textCfgs, iconCfgs,rasterCfgs, iconWithTextCfgs, svgCfgs);

	}

	@Override
	public void serialize(ByteBuffer buffer) {
		super.serialize(buffer);
		mPrimCfgVecs.serialize(buffer);
	}

	@Override
	public int getSerializedSize() {
		// Size is the header plus whatever the wrapper reports, which must match the bytes its
		// serialize writes.
		return super.getSerializedSize() + mPrimCfgVecs.getSerializedSize();
	}

}
