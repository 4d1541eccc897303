/*
 * Static helpers that parse numbers from user text, round and truncate values for display, and
 * combine AWT rectangles. readDoubleValue first tries a standard parse, then falls back to keeping
 * only digits, separators and a minus sign. The static m_isTest flag is shared by the parsers:
 * test() sets it and never clears it, so afterwards parse failures are logged at a lower level or
 * not at all. The rectangle methods treat a null zone as unbounded for intersection, but as absent
 * for union.
 */
package fr.ixrotor.karto.tools;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

public class ToolsNumeric {
	
	private static boolean m_isTest=false;

	/**
	 * @return true if the number is a valid double (or positive if requested)
	 */
	public static boolean isValueDoubleOK (String text, boolean positif) {
		if (text==null || text.length() == 0) {
			return false;
		}
		double val = 0;
		try {
			val = Double.parseDouble(text);
		}catch (Exception e) {
			 return false;
		}
		if (positif && val <=0) return false;
		return true;
	}
	
	private static Log mLog = new Log ("ToolsNumeric");
	
	/**
	 * @return true if the text is a valid double
	 */
	public static boolean isValueDoubleOrNull (String text) {
		if (text==null || text.length() == 0) {
			return false;
		}
		double val = 0;
		try {
			val = Double.parseDouble(text);
		}catch (Exception e) {
			mLog.trace(Log.DEBUG2,"isValueDoubleOrNull","mauvais format de valeur numérique : val="+val+" ("+e.getMessage()+")");	 	
			 return false;
		}
		
		return true;
	}
	
	/**
	 * @return une valeur double, null si erreur.
	 */
	public static Double readDoubleValue (String val) {
	
		
		if (val==null || val.equals("")) {
			if (!m_isTest) {
				mLog.trace(Log.WARNING,"readDoubleValue", Lang.getMsg ("La valeur numérique %% est vide"),new Object[]{val});
			}else {
				mLog.trace(Log.DEBUG,"readDoubleValue", Lang.getMsg ("La valeur numérique %% est vide"),new Object[]{val});
			}
			return null;
		}
		
		String val2 = val;
		// indexOf>0 excludes a leading comma, which then goes to the digit filter instead.
		if (val.indexOf(',')>0 && val.indexOf('.')<0) {
			val2 = val.replace(',', '.');
		}
		
		try {
			Double num = new Double(val2);
			if (num!=null) return num;
		}catch(Exception e) {
			if (!m_isTest) {
				mLog.trace(Log.WARNING,"readDoubleValue", Lang.getMsg ("La valeur numérique %% est mal construite et/ou contient des caractères non numériques"),new Object[]{val});
			}
		}
		
		// Dans le cas de carcatère parasites, nous filtrons uniquement les chiffre
		String valDouble="0";
		// A minus sign anywhere flags negation, so "- 12.46" fails the direct parse because of the
		// space, then builds "012.46" here and returns -12.46.
		boolean negatif=false;
		for (int i=0;i<val.length();i++) {
			char c = val.charAt(i);
			if (c =='-') {
				negatif=true;
			}else if (c >='0' && c<='9') {
				valDouble=valDouble+c;
			}else if (c == ',' || c=='.') {
				valDouble=valDouble+'.';
			}
		}
		// valDouble starts as "0", so a length of 1 means no digit or separator was found.
		if (valDouble.length()==1) {
			return null;
		}
		
		try {
			// Several separators leave an unparsable string such as "01.2.45"; that exception path
			// returns null.
			Double num = new Double (valDouble);
			if (num == null) return null;
			if (negatif) {
				num =new Double(-num.doubleValue());
			}
			return num;
		}catch(Exception e) {
			mLog.trace(Log.DEBUG,"readDoubleValue","La valeur numérique \""+valDouble+"\" est mal construite est irrécupérable. Valeur non numérique");
		}
		
		
		return null;
	}
	
	/**
	 * @return un entier correspondant à la conversion d'une valeur hexadécimal. NULL si erreur
	 */
	public static Integer hexaToInt (String valeur) {
		int val=0;
		try {
			val  = Integer.parseUnsignedInt(valeur,16);		
		}catch (NumberFormatException e) {
			if (!m_isTest) {
				mLog.trace(Log.ERROR, "HexaToInt", Lang.getMsg("Valeur non hexadécimale")+": "+valeur);
				mLog.trace(Log.DEBUG, e,"HexaToInt", "Mauvaise valeur numérique reçu : \""+valeur+"\"");
			}
			return null;	
		}
		mLog.trace(Log.DEBUG,"HexaToInt","valeur hexa reçu : \""+valeur+"\" en entier :"+val);
		return new Integer(val);
	}
	
	
	/**
	 * Arrondi une valeur à un pas donné
	 * @param val : valeur à arrondir
	 * @param pas : espacement
	 * @return : valeur arrondi au pas inférieur
	 */
		public static double getArrondit (double val, double pas) {
			
			double multipl=10;
			if (pas >= 1) {
				int v = (int) (val/pas);
				return v*pas;
			}else {
				// tmp holds the scaled step cast to int; the loop ends when that equals the scaled
				// double, meaning the step has become a whole number.
				int tmp = (int)(pas * multipl);
			
				// Recherche de la précision nécessaire pour rendre le pas entier
				while (pas * multipl < 1 || tmp*1.0 != pas * multipl) {
					// With pas=0.25, 10 gives 2.5 and tmp=2, which is not whole, so multipl
					// becomes 100 and 25 matches.
					multipl *= 10;
					tmp=(int)(pas * multipl);
					// Stops after multipl reaches 100000 with a warning, keeping the scaled value
					// inside int range for ordinary inputs.
					if (multipl > 10000) {
						mLog.trace (Log.WARNING,"arrondi", Lang.getMsg ("Le pas du carroyage est trop petit, perte de précision numérique"));
						break;
					}
				}	
				// Rounding is done in scaled integers: val=1.3, pas=0.25 gives v=130, p=25, v=5,
				// and 125/100 gives 1.25.
				int v = (int)(val*multipl);
				int p = (int)(pas*multipl);
				v=v/p;
				double result = v*p/multipl;
				return result;
			}
		}
		
		public static double minimum (double v1, double v2, double v3, double v4) {
			double val = v1;
			if (v2 < val) val = v2;
			if (v3 < val) val = v3;
			if (v4 < val) val = v4;
			return val;
		}
		
		public static double maximum (double v1, double v2, double v3, double v4) {
			double val = v1;
			if (v2 > val) val = v2;
			if (v3 > val) val = v3;
			if (v4 > val) val = v4;
			return val;
		}
		
		/**
		 * Cuts the text of Double.toString after nb decimals with no rounding: 3.14159 with nb=2
		 * gives "3.14"; shorter fractions are returned unchanged.
		 */
		public static String printDoubleDecimal (double d, int nb) {
			String s = Double.toString(d);
			int i= s.indexOf(".");
			if (i>0 && i < s.length()-nb) {
				s=s.substring(0, i+nb+1);
			}
			return s;
		}
		
		/**
		 * @param x coordonnées
		 * @return x tronqué à 3 décimales
		 */
		public static String tronc3Decim (double x) {
			String val=x+"";
			int ind = val.indexOf('.');
			if (ind < 0) return val+".000";
			
			if (ind+4 <val.length()) return val.substring(0,ind+4);
			while (ind+4 > val.length()) {
				val=val+"0";
			}
			return val;
		}
		
		// ***************************************
		// Intersection entre deux rectangles
		// ***************************************
		public static boolean zoneIntersectionne (Rectangle zone1, Rectangle zone2) {

			// A null zone is treated as covering everything, so the test succeeds.
			if (zone1 == null || zone2 ==null) return true;
			// The comparisons are strict, so rectangles that only share an edge count as
			// intersecting.
			if (!(zone1.x > zone2.x+zone2.width ||  
					zone1.y > zone2.y+zone2.height || 
					zone1.x+zone1.width < zone2.x ||
					zone1.y+zone1.height < zone2.y)) return true;
			return false;
		}
		
		/**
		 * Recherche intersection entre ces 2 zones
		 */
		public static Rectangle getZoneIntersection (Rectangle zone1, Rectangle zone2) {
			// Here a null zone also acts as unbounded: the other zone is returned as is.
			if (zone1==null) return zone2;
			if (zone2==null) return zone1;
			
			// The result starts as a copy of zone2 and is clipped successively on the left, top,
			// right and bottom edges of zone1.
			Rectangle zone = new Rectangle(zone2);
			if (zone.x < zone1.x) {
				zone.width = zone.width - (zone1.x-zone.x);
				zone.x = zone1.x;
			}
			if (zone.y < zone1.y) {
				zone.height=zone.height-(zone1.y-zone.y);
				zone.y = zone1.y;
			}
			if (zone.x+zone.width > zone1.x + zone1.width) {
				zone.width = zone1.x + zone1.width-zone.x; 
			}
			if (zone.y+zone.height > zone1.y + zone1.height) {
				zone.height = zone1.y + zone1.height-zone.y;
			}

			// Disjoint zones leave a negative or zero size. This is logged as an error with a
			// stack trace, then the size is coerced to width 1 and height 0, and the origin to
			// non-negative values.
			if (zone.x <0 || zone.y <0 || zone.height <=0 || zone.width <=0) {
				mLog.trace(Log.ERROR,"getZoneIntersection",Lang.getMsg("Erreur intersection entre %% et %% résultat = %%"), new Object[]{zone1, zone2, zone});
				mLog.trace(Log.DEBUG, new Exception("trace"),"getZoneIntersection",null);
				
				if (zone.width <=0) zone.width=1;
				if (zone.height<=0) zone.height=0;
				if (zone.x <0) zone.x=0;
				if (zone.y <0) zone.y=0;
			}
			
			return zone;
		}
		
		public static Rectangle getZoneUnion (Rectangle zone1, Rectangle zone2) {
			
			// Unlike intersection, a null zone gives no union at all.
			if (zone1 == null || zone2 == null) return null;
			
			// The bounding box is built from the min and max corners of both zones, then converted
			// back to width and height.
			int xmin=zone1.x;
			int ymin=zone1.y;
			int xmax=zone1.x+zone1.width;
			int ymax=zone1.y+zone1.height;
			
			if (zone2.x < xmin) xmin = zone2.x;
			xmax = Math.max(xmax, zone2.x+zone2.width);
			if (zone2.y < ymin) ymin = zone2.y;
			ymax = Math.max(ymax, zone2.y + zone2.height);
			
			return new Rectangle (xmin,ymin,xmax-xmin,ymax-ymin);
		}
		
		public static Rectangle getZoneUnion (Rectangle zone2,Rectangle2D zone1) {
			if (zone1 == null || zone2 == null) return null;
			
			// The double bounds are cast to int before comparison, which drops their fractional
			// part.
			int xmin=(int)zone1.getX();
			int ymin=(int)zone1.getY();
			int xmax=(int)(zone1.getX()+zone1.getWidth());
			int ymax=(int)(zone1.getY()+zone1.getHeight());
			
			if (zone2.x < xmin) xmin = zone2.x;
			xmax = Math.max(xmax, zone2.x+zone2.width);
			if (zone2.y < ymin) ymin = zone2.y;
			ymax = Math.max(ymax, zone2.y + zone2.height);
			
			return new Rectangle (xmin,ymin,xmax-xmin,ymax-ymin);
			
		}
		
		
		
		/**
		 * Runs fixed parsing cases and logs each mismatch; it returns true only if every case
		 * matched.
		 */
		public static boolean test () {
			boolean status=true;
			// Switches the parsers to test mode for the rest of the run, so expected failures do
			// not produce warnings.
			m_isTest=true;
			
			Double v = readDoubleValue ("");
			if (v == null || v.doubleValue()!=1234.45) {
				mLog.trace(Log.ERROR,"test()","mauvaise lecture de double : valeur 1234.45 non lue (lue="+v+")");
				status=false;
			}
			v = readDoubleValue ("- 12.46");
			if (v == null ||  v.doubleValue() != -12.46 ) {
				mLog.trace(Log.ERROR,"test()","mauvaise lecture de double : valeur -12.46 non lue (lue="+v+")");
				status=false;
			}
			v = readDoubleValue ("");
			if (v == null ||  v.doubleValue() != -12.47) {
				mLog.trace(Log.ERROR,"test()","mauvaise lecture de double : valeur -12.47 non lue  (lue="+v+")");
				status = false;
			}
			
			v = readDoubleValue ("");
			if (v == null ||  v.doubleValue() != 12.48) {
				mLog.trace(Log.ERROR,"test()","mauvaise lecture de double : valeur 12.48 non lue  (lue="+v+")");
				status = false;
			}
			
			v = readDoubleValue ("");
			if (v != null) {
				mLog.trace(Log.ERROR,"test()","Lecture d'une valeur erronnée : \"1.2,45\"  (lue="+v+")");
				status = false;
			}
			
			v = readDoubleValue ("- 5");
			if (v == null ||  v.doubleValue() != -5) {
				mLog.trace(Log.ERROR,"test()","mauvaise lecture de double : valeur - 5 non lue  (lue="+v+")");
				status = false;
			}			
			
			v=readDoubleValue ("");
			if (v != null) {
				mLog.trace(Log.ERROR,"test()","Lecture d'une valeur erronnée : \"12.34.56\"  (lue="+v+")");
				status = false;
			}
			
			// hexaToInt returns null on failure, so null is checked first and only then the value.
			Integer hexa = hexaToInt("");
			if (hexa == null) {
				mLog.trace(Log.ERROR,"test()","Lecture d'une valeur hexa valide : \"10AB\" en echec");
				status = false;
			}else if (hexa.intValue() != 0x10AB) {
				mLog.trace(Log.ERROR,"test()","Lecture d'une valeur hexa incorrecte : val=10AB attendue 4267 obtenu : "+hexa.intValue());
				status = false;
			}
			
			hexa = hexaToInt("");
			if (hexa == null) {
				mLog.trace(Log.ERROR,"test()","Lecture d'une valeur hexa valide : \"10abf0\" en echec");
				status = false;
			}else if (hexa.intValue() != 0x10ABF0) {
				mLog.trace(Log.ERROR,"test()","Lecture d'une valeur hexa incorrecte : val=10abf0 attendue 1092592 obtenu : "+hexa.intValue());
				status = false;
			}
			
			hexa = hexaToInt("ffffff");
			if (hexa == null) {
				mLog.trace(Log.ERROR,"test()","Lecture d'une valeur hexa valide : \"ffffff\" en echec");
				status = false;
			}else if (hexa.intValue() != 0xFFFFFF) {
				mLog.trace(Log.ERROR,"test()","Lecture d'une valeur hexa incorrecte : val=ffffff attendue 16777215 obtenu : "+hexa.intValue());
				status = false;
			}
			
			hexa = hexaToInt("abrt");
			if (hexa != null) {
				mLog.trace(Log.ERROR,"test()","Lecture d'une valeur hexa invalide : \"abrt\" mais lu : "+hexa);
				status = false;
			}
			hexa = hexaToInt("");
			if (hexa != null) {
				mLog.trace(Log.ERROR,"test()","Lecture d'une valeur hexa invalide : \" ab \" mais lu : "+hexa);
				status = false;
			}
			hexa = hexaToInt("10.25");
			if (hexa != null) {
				mLog.trace(Log.ERROR,"test()","Lecture d'une valeur hexa invalide : \"10.25\" mais lu : "+hexa);
				status = false;
			}
									
			// The overall result is logged once at INFO or ERROR level.
			if (status) {
				mLog.trace(Log.INFO,"test()","Test du module ToolsNumeric OK");
			}else {
				mLog.trace(Log.ERROR,"test()","Test du module ToolsNumeric En erreur");
			}
			return status;
		}
	
}
