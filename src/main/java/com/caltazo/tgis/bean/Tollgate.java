/*
 * Holds one checkpoint record as plain fields, each with a getter and a setter. Nothing is
 * computed or checked, so a setter stores whatever it is given, including null. Most fields are
 * Strings, so codes, flags, times and URLs keep whatever text the caller supplies.
 */
package com.caltazo.tgis.bean;

/**
 * 电警卡口实体类
 */
public class Tollgate {
	private String KKBH;//卡口编号
	private String KKMC;//卡口名称
	private String KKJC;//卡口简称
	private String KKLX;//卡口类型 编码表：电警道闸、卡口路口摄像头、卡口高架摄像头
	private String LDLX;//路段类型
	private String KKXZ;//卡口性质
	private String XZQH;//行政区划
	private String DLDM;//道路代码
	private String LKH;//路口号
	/**
	 * DLMS, KKJD and KKWD are doubles, so a record never given a value reads 0.0, which cannot be
	 * told apart from a real zero. The String fields start as null instead.
	 */
	private double DLMS;//道路米数
	/**
	 * Worker reads coordinates under these same names from row maps as Strings, not from this
	 * class.
	 */
	private double KKJD;//卡口经度
	private double KKWD;//卡口纬度
	private String LJTJ;//联架条件
	private String YJCZLX;//远近操作类型
	private String SXFXBM;//上行方向编码
	private String SXFXJCLX;//上行方向进出类型
	private String XXFXBM;//下行方向编码
	private String XXFXJCLX;//下行方向进出类型
	private String GLBM;//管理部门
	private String SYBM;//使用部门
	/**
	 * BDMS is a String, unlike the double DLMS, so no numeric parsing happens for it here.
	 */
	private String BDMS;//便道米数
	private String KKZT;//卡口状态
	/**
	 * The flag fields are Strings, so their yes/no encoding is whatever the data source supplies.
	 */
	private String SFJBTZTP;//是否具备图像回传
	private String SFJBSP;//是否具备视频
	private String JRWZ;//接入网站
	private String TZTPWZ;//图片URL
	private String GCTPWZ;//过车图片URL
	/**
	 * The time fields are Strings, so this class parses and enforces no date format.
	 */
	private String CJSJ;//采集时间
	private String SPSJ;//审批时间
	private String JYW;//卡口警员
	private String GXSJ;//更新时间
	private String BZ;//备注
	private String SBGYS;//设备供应商
	private String RJKFS;//软件开发商
	private String SJSCMS;//是否刷车模式
	private String SFJBCS;//是否具备超时
	private String SZDD;//所在地点
	private String CSBJ;//测速报警
	private String BJCSBJ;//被记测速报警
	
	public String getKKBH() {
		return KKBH;
	}
	/**
	 * Each setter parameter differs from its field only in the case of its first letter. The bare
	 * name on the left therefore resolves to the field. If a parameter were renamed to match the
	 * field exactly, the assignment would only assign the parameter to itself.
	 */
	public void setKKBH(String kKBH) {
		KKBH = kKBH;
	}
	public String getKKMC() {
		return KKMC;
	}
	public void setKKMC(String kKMC) {
		KKMC = kKMC;
	}
	public String getKKJC() {
		return KKJC;
	}
	public void setKKJC(String kKJC) {
		KKJC = kKJC;
	}
	public String getKKLX() {
		return KKLX;
	}
	public void setKKLX(String kKLX) {
		KKLX = kKLX;
	}
	public String getLDLX() {
		return LDLX;
	}
	public void setLDLX(String lDLX) {
		LDLX = lDLX;
	}
	public String getKKXZ() {
		return KKXZ;
	}
	public void setKKXZ(String kKXZ) {
		KKXZ = kKXZ;
	}
	public String getXZQH() {
		return XZQH;
	}
	public void setXZQH(String xZQH) {
		XZQH = xZQH;
	}
	public String getDLDM() {
		return DLDM;
	}
	public void setDLDM(String dLDM) {
		DLDM = dLDM;
	}
	public String getLKH() {
		return LKH;
	}
	public void setLKH(String lKH) {
		LKH = lKH;
	}
	public double getDLMS() {
		return DLMS;
	}
	public void setDLMS(double dLMS) {
		DLMS = dLMS;
	}
	public double getKKJD() {
		return KKJD;
	}
	public void setKKJD(double kKJD) {
		KKJD = kKJD;
	}
	public double getKKWD() {
		return KKWD;
	}
	public void setKKWD(double kKWD) {
		KKWD = kKWD;
	}
	public String getLJTJ() {
		return LJTJ;
	}
	public void setLJTJ(String lJTJ) {
		LJTJ = lJTJ;
	}
	public String getYJCZLX() {
		return YJCZLX;
	}
	public void setYJCZLX(String yJCZLX) {
		YJCZLX = yJCZLX;
	}
	public String getSXFXBM() {
		return SXFXBM;
	}
	public void setSXFXBM(String sXFXBM) {
		SXFXBM = sXFXBM;
	}
	public String getSXFXJCLX() {
		return SXFXJCLX;
	}
	public void setSXFXJCLX(String sXFXJCLX) {
		SXFXJCLX = sXFXJCLX;
	}
	public String getXXFXBM() {
		return XXFXBM;
	}
	public void setXXFXBM(String xXFXBM) {
		XXFXBM = xXFXBM;
	}
	public String getXXFXJCLX() {
		return XXFXJCLX;
	}
	public void setXXFXJCLX(String xXFXJCLX) {
		XXFXJCLX = xXFXJCLX;
	}
	public String getGLBM() {
		return GLBM;
	}
	public void setGLBM(String gLBM) {
		GLBM = gLBM;
	}
	public String getSYBM() {
		return SYBM;
	}
	public void setSYBM(String sYBM) {
		SYBM = sYBM;
	}
	public String getBDMS() {
		return BDMS;
	}
	public void setBDMS(String bDMS) {
		BDMS = bDMS;
	}
	public String getKKZT() {
		return KKZT;
	}
	public void setKKZT(String kKZT) {
		KKZT = kKZT;
	}
	public String getSFJBTZTP() {
		return SFJBTZTP;
	}
	public void setSFJBTZTP(String sFJBTZTP) {
		SFJBTZTP = sFJBTZTP;
	}
	public String getSFJBSP() {
		return SFJBSP;
	}
	public void setSFJBSP(String sFJBSP) {
		SFJBSP = sFJBSP;
	}
	public String getJRWZ() {
		return JRWZ;
	}
	public void setJRWZ(String jRWZ) {
		JRWZ = jRWZ;
	}
	public String getTZTPWZ() {
		return TZTPWZ;
	}
	public void setTZTPWZ(String tZTPWZ) {
		TZTPWZ = tZTPWZ;
	}
	public String getGCTPWZ() {
		return GCTPWZ;
	}
	public void setGCTPWZ(String gCTPWZ) {
		GCTPWZ = gCTPWZ;
	}
	public String getCJSJ() {
		return CJSJ;
	}
	public void setCJSJ(String cJSJ) {
		CJSJ = cJSJ;
	}
	public String getSPSJ() {
		return SPSJ;
	}
	public void setSPSJ(String sPSJ) {
		SPSJ = sPSJ;
	}
	public String getJYW() {
		return JYW;
	}
	public void setJYW(String jYW) {
		JYW = jYW;
	}
	public String getGXSJ() {
		return GXSJ;
	}
	public void setGXSJ(String gXSJ) {
		GXSJ = gXSJ;
	}
	public String getBZ() {
		return BZ;
	}
	public void setBZ(String bZ) {
		BZ = bZ;
	}
	public String getSBGYS() {
		return SBGYS;
	}
	public void setSBGYS(String sBGYS) {
		SBGYS = sBGYS;
	}
	public String getRJKFS() {
		return RJKFS;
	}
	public void setRJKFS(String rJKFS) {
		RJKFS = rJKFS;
	}
	public String getSJSCMS() {
		return SJSCMS;
	}
	public void setSJSCMS(String sJSCMS) {
		SJSCMS = sJSCMS;
	}
	public String getSFJBCS() {
		return SFJBCS;
	}
	public void setSFJBCS(String sFJBCS) {
		SFJBCS = sFJBCS;
	}
	public String getSZDD() {
		return SZDD;
	}
	public void setSZDD(String sZDD) {
		SZDD = sZDD;
	}
	public String getCSBJ() {
		return CSBJ;
	}
	public void setCSBJ(String cSBJ) {
		CSBJ = cSBJ;
	}
	public String getBJCSBJ() {
		return BJCSBJ;
	}
	public void setBJCSBJ(String bJCSBJ) {
		BJCSBJ = bJCSBJ;
	}

}
