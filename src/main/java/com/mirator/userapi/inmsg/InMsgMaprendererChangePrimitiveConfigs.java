/*
 * Overwrites the properties of existing primitive configurations. The eight lists are wrapped in a
 * PrimitiveConfigVecs just as when adding, and the message id given to the base constructor is
 * what sets this message apart from the add one.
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
 * Change (overwrite) the properties of existing configurations.
 *
 */
public class InMsgMaprendererChangePrimitiveConfigs extends InMsg {
	
	PrimitiveConfigVecs mPrimCfgVecs;
	
	/**
	 * The lists are passed to the wrapper in the order received: polygon, polyline, arrow, text,
	 * icon, raster, icon-with-text, SVG.
	 */
	public InMsgMaprendererChangePrimitiveConfigs(final int requestId, 
				ArrayList<PolygonCfg> polygonCfgs, ArrayList<PolylineCfg> polylineCfgs, ArrayList<ArrowCfg> arrowCfgs,
				ArrayList<TextCfg> textCfgs, ArrayList<IconCfg> iconCfgs, ArrayList<RasterCfg> rasterCfgs,
				ArrayList<IconWithTextCfg> iconWithTextCfgs, ArrayList<SVGCfg> svgCfgs) {
		super(InMsgID.MAPRENDERER_CHANGE_PRIMITIVE_CONFIGS, requestId);
		mPrimCfgVecs = new PrimitiveConfigVecs(polygonCfgs, polylineCfgs, arrowCfgs, textCfgs, iconCfgs,
				rasterCfgs, iconWithTextCfgs, svgCfgs);
	}

	@Override
	public void serialize(ByteBuffer buffer) {
		super.serialize(buffer);
		// Same payload as the add message: the PrimitiveConfigVecs alone.
		mPrimCfgVecs.serialize(buffer);
	}

	@Override
	public int getSerializedSize() {
		// Header plus the wrapper's size; as in serialize, no extra count or field is added here.
		return super.getSerializedSize() + mPrimCfgVecs.getSerializedSize();
	}

}
