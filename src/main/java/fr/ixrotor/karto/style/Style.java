/*
 * Holds a named drawing style as a table of typed properties (symbol, sizes, colours, text font,
 * visibility). Any value it lacks is taken from a parent style found by name in its family, and
 * finally from the family's default style. Typed getters walk that chain, logging and returning a
 * fallback when a key is missing or has the wrong type. setPropriete stores a value only when it
 * differs from the inherited one and keeps a modified flag. litObjet parses KEY=VALUE strings and
 * ecritObjet writes own values plus the parent name back, clearing the flag.
 */
package fr.ixrotor.karto.style;

import fr.ixrotor.karto.dessin.TColor;
import fr.ixrotor.karto.dessin.TColorList;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Tools;

import java.awt.Font;
import java.util.Enumeration;
import java.util.Hashtable;

public class Style
{
    /**
     * Property keys used both in the table and in the KEY=VALUE text read by litObjet and written
     * by ecritObjet.
     */
    public final static String VAR_PLEIN="PLEIN";
    public final static String VAR_SYMBOL="SYMBOL";
    public final static String VAR_TAILLE="TAILLE";
    public final static String VAR_EPAISS="EPAISSEUR";
    public final static String VAR_COULEUR1="COULEUR_PT";
    public final static String VAR_COULEUR2="COULEUR_PT2";
    public final static String VAR_COULTXT="COULEUR_TXT";
    public final static String VAR_COULSELECT="COULEUR_SELECT";
    public final static String VAR_TXTX="TXT_X";
    public final static String VAR_TXTY="TXT_Y";
    public final static String VAR_POSITLIB="POSITLIB";
    /**
     * Default value stored under POSITLIB by getDefaultStyle.
     */
    public final static int POSIT_LIB_DEF=7;
    public final static String VAR_TXTGRAS="TXTGRAS";
    public final static String VAR_TXTITALIC="TXTITALIC";
    public final static String VAR_TXTFDBLANC="TXTFONDBLANC";
    public final static String VAR_TAILLETXT="TAILLE_TXT";
    public final static String VAR_FONT="FONT";
    public final static String VAR_INFOCODE="INFOCODE";
    /**
     * Integer values stored under INFOCODE; getDefaultStyle and the GPS trace style use CODELABEL,
     * the GPS point style uses NOLABEL.
     */
    public final static int NOLABEL=0;
    public final static int CODELABEL=1;
    public final static int NAMELABEL=2;
    public final static int ZLABEL=3;
    public final static String VAR_ISVISIBLE="ISVISIBLE";

    /**
     * Parent key: it is never stored in the table; setPropriete routes it to setPere, and
     * ecritObjet appends it last from m_pere.
     */
    protected final static String VAR_PERE="PERE";

    public final static String VAR_FICHIER="FICHIER";

    public final static String VAR_DECLINAISON="DECLINAISON";

    private static Log mLog=new Log("Style");
    /**
     * Name of the family style that getPropertie uses as its last fallback; setDefaultStyle
     * changes it for every style at once.
     */
    static String defaultStyle="DEFAULT";
    /**
     * Initialised from defaultStyle when the class loads and not updated by setDefaultStyle, so it
     * can differ from getDefaultStyleName after a change.
     */
    public static String ST_DEFAULT=defaultStyle;
    public final static String ST_CARROYAGE="CARROYAGE";
    public final static String ST_IMAGE="IMAGE";
    public final static String ST_VTOPO="VTOPO";
    public final static String ST_GPSTRACE="TRACE_GPS";
    public final static String ST_GPSTRACEPT="TRACE_GPS_PT";
    public final static String DEFAULTNAME="PTTOPO";

    /**
     * Only this style's own values; inherited ones are resolved on every read, not copied here.
     */
    Hashtable<String,Object> m_lstProps;
    String m_nom;
    /**
     * Parent name, resolved through m_famille at each lookup; null means no parent.
     */
    protected String m_pere;
    /**
     * Family that resolves parent and default names; may be null (as in test), in which case
     * lookups see own values only.
     */
    LstStyles m_famille;
    /**
     * Set by litObjet once a well-formed entry is read; litObjet never clears it.
     */
    boolean m_isReadonFile=false;
    /**
     * Own unsaved-change flag; isModified also consults the parent chain.
     */
    boolean m_isModified=false;
    /**
     * Text scale factor; exactly 1.0 means the parent's factor is used, see getResizeTextes.
     */
    double m_zoomSizeTexte=1.0;
    boolean m_isTest=false;

    public Style(String nom,String style_pere, LstStyles famille)
    {
        m_lstProps=new Hashtable<String,Object>(30);
        m_nom=nom;
        m_pere=style_pere;
        m_famille=famille;
        // A style named as its own parent is reported with a stack trace but still kept;
        // getStylePere then returns null for it, so lookups do not recurse on itself.
        if ((m_pere!=null) && (m_pere.equals(m_nom)))
        {
        	mLog.trace(Log.ERROR,"Style()",Lang.getMsg("Erreur : style pere = nom !!! (val")+"="+m_pere+")");
                Exception e=new Exception("trace");
                mLog.trace(Log.ERROR,e,"Style()",null);
        }

    }

    public static String getDefaultStyleName()
    {
        return defaultStyle;
    }


    protected void put(String key, Object value)
    {
        m_lstProps.put(key,value);
    }

    protected Object get(String key)
    {
        return m_lstProps.get(key);
    }


    public static Style getDefaultStyle(LstStyles famille)
    {
        // Properties are put directly, bypassing setPropriete, so the new style is not flagged as
        // modified and every value is stored as its own, even with a null family.
        Style st=new Style(getDefaultStyleName(),null,famille);
        st.put(VAR_SYMBOL,"PLUS");
        st.put(VAR_PLEIN,Boolean.TRUE);
        st.put(VAR_TAILLE,new Integer(10));
        st.put(VAR_EPAISS,new Integer(3));
        st.put(VAR_COULEUR1,TColor.getDefault());
        st.put(VAR_COULEUR2,TColor.getDefault());
        st.put(VAR_COULTXT,TColor.getDefault());
        st.put(VAR_COULSELECT,TColor.getDefaultSelect());
        st.put(VAR_TXTX,new Integer(0));
        st.put(VAR_TXTY,new Integer(10));
        st.put(VAR_POSITLIB,new Integer(POSIT_LIB_DEF));
        st.put(VAR_TXTGRAS,Boolean.TRUE);
        st.put(VAR_TXTITALIC,Boolean.FALSE);
        st.put(VAR_TXTFDBLANC,Boolean.TRUE);
        st.put(VAR_TAILLETXT,new Integer(20));
        st.put(VAR_FONT,"serif");
        st.put(VAR_INFOCODE,new Integer(CODELABEL));
        st.put(VAR_ISVISIBLE,Boolean.TRUE);
        st.put(VAR_SYMBOL,Style.DEFAULTNAME);
        st.put(VAR_FICHIER,"");
        return st;
    }

    public static Style getDefaultStyleImage(LstStyles famille)
    {
        // Has no parent, so getPropertie resolves every key not set here from the family's default
        // style.
        Style st=new Style(ST_IMAGE,null,famille);
        st.put(VAR_EPAISS,new Integer(0));
        st.put(VAR_COULEUR1,TColor.getColorNone());
        st.put(VAR_COULSELECT,TColor.getDefaultSelect());
        return st;
    }

    public static Style getDefaultStyleVtopo(LstStyles famille)
    {
        // Parent is IMAGE, so keys not set here come from the image style, then from the default
        // style.
        Style st=new Style(ST_VTOPO,ST_IMAGE,famille);
        st.put(VAR_EPAISS,new Integer(1));
        st.put(VAR_COULEUR1,TColorList.getColor("BLACK"));
        st.put(VAR_DECLINAISON,new Double(0));
        return st;
    }

    public static Style getDefaultStyleGPSTrace(LstStyles famille)
    {
        Style st=new Style(ST_GPSTRACE,null,famille);
        st.put(VAR_EPAISS,new Integer(3));
        st.put(VAR_COULEUR1,TColorList.getColor("BLUE"));
        st.put(VAR_COULEUR2,TColorList.getColor("RED"));
        st.put(VAR_COULTXT,TColorList.getColor("BLUE"));
        st.put(VAR_TAILLETXT,new Integer(15));
        st.put(VAR_TXTX,new Integer(15));
        st.put(VAR_TXTY,new Integer(15));
        st.put(VAR_SYMBOL,"PLUS");
        st.put(VAR_FONT,"serif");
        st.put(VAR_TXTFDBLANC,Boolean.FALSE);
        st.put(VAR_TAILLE,new Integer(15));
        st.put(VAR_INFOCODE,new Integer(CODELABEL));
        st.put(VAR_PLEIN,Boolean.TRUE);
        st.put(VAR_ISVISIBLE,Boolean.TRUE);
        return st;
    }
    public static Style getDefaultStyleGPSTracePt(LstStyles famille)
    {
        // Parent is the GPS trace style: colours, font and text offsets are inherited, while the
        // point overrides size, symbol and label code.
        Style st=new Style(ST_GPSTRACEPT,ST_GPSTRACE,famille);
        st.put(VAR_EPAISS,new Integer(3));
        st.put(VAR_TAILLE,new Integer(3));
        st.put(VAR_SYMBOL,"CERCLE");
        st.put(VAR_INFOCODE,new Integer(NOLABEL));
        st.put(VAR_PLEIN,Boolean.TRUE);
        return st;
    }


    public static void setDefaultStyle(String style)
    {
        // Takes effect on the next lookup by every style, since getPropertie reads this static
        // field each time.
        defaultStyle=style;
    }

    public String getName()
    {
        return m_nom;
    }

    public String toString()
    {
        // ecritObjetPourAffichage is used so that printing a style does not clear its modified
        // flag as ecritObjet would.
        if (m_lstProps.size()>0)
            return "Style "+m_nom+" nb props = "+m_lstProps.size()+
                       " param=("+ecritObjetPourAffichage(";")+")"+
                       " pere= ["+getNomPere()+"]";
        return "Style "+m_nom+" nb props = "+m_lstProps.size()+
                       " param=("+")"+
                       " pere= ["+getNomPere()+"]";
    }

    /**
     * ecritObjet pour un affichage : ecritObjet efface m_isModified, le drapeau est donc remis
     * tel qu'il était avant l'appel.
     * @param param séparateur des paramètres
     * @return le texte des paramètres du style
     */
    protected String ecritObjetPourAffichage(String param)
    {
        boolean modif=m_isModified;
        String s=ecritObjet(param);
        m_isModified=modif;
        return s;
    }

    public String getNomPere()
    {
        return m_pere;
    }

    public Style getStylePere()
    {
        // Returns null when there is no parent name, no family, or the parent name equals this
        // style's name; otherwise whatever the family returns for that name, possibly null.
        if ((m_pere!=null) && (m_famille!=null))
        {
            if (m_pere.equals(m_nom))
            {
                Exception e=new Exception("trace");
                mLog.trace(Log.ERROR,e,"getStylePere",Lang.getMsg("Boucle dans la def des styles : pere = nom")+" "+m_nom);
                return null;
            }
            return m_famille.getStyle(m_pere);
        }
        return null;
    }

    public void setPere(String pere)
    {
        // The self-parent case is only logged; the name is assigned anyway and getStylePere will
        // refuse to resolve it.
        if ( (pere!=null) && (pere.equals(m_nom)))
        {
        	mLog.trace(Log.ERROR,"setPere",Lang.getMsg("Erreur : style pere = nom !!! (val")+"="+pere);
                Exception e=new Exception("trace");
                mLog.trace(Log.ERROR,e,"setPere",null);

        }
        m_pere=pere;
    }


    public void rename(String nom)
    {
        // A rename to the same name leaves the flag untouched; any other name marks the style
        // modified.
        m_isModified=m_isModified || (!m_nom.equals(nom));
        m_nom=nom;
    }



    public String getSymboleName()
    {
        // Only the own table is checked here, unlike getPropertie, so a style with no own SYMBOL
        // and no parent returns its own name rather than the default style's symbol.
        if (get(VAR_SYMBOL)==null)
        {
            if (m_pere==null)
                return getName();
            Style pere=getStylePere();
            if (pere!=null)
            {
                return pere.getSymboleName();
            }
            else
            {
                mLog.trace(Log.WARNING,"getSymboleName",Lang.getMsg("Aucun symbole d\u00e9finit pour le style %%, utilisation du symbole par d\u00e9faut"),new Object[]{m_nom});
                mLog.trace(Log.DEBUG,"getSymboleName","Style="+m_nom+" de la famille : "+m_famille.toString());
                // A parent is named but the family cannot resolve it, so the point-symbol default
                // is used.
                return LstSymbolePoint.DEFAULTCLASS;
            }
        }
        return getPropertieString(VAR_SYMBOL);
    }


    public void setPropertie(String nom, Integer value)
    {
        // A null value removes the own entry directly, without touching the modified flag, so the
        // key falls back to the parent chain.
        if (value!=null) setPropriete(nom, value);
            else m_lstProps.remove(nom);
    }

    public void setPropertie(String nom, Double value)
    {
        if (value!=null) setPropriete(nom, value);
            else m_lstProps.remove(nom);
    }

    public void setPropertie(String nom, boolean value)
    {
        // Wraps the primitive so it goes through the same compare-with-inherited logic as the
        // other overloads.
        setPropriete(nom, new Boolean(value));
    }

    public void setPropertie(String nom, TColor coul)
    {
        if (coul!=null) setPropriete(nom, coul);
            else m_lstProps.remove(nom);
    }


    public void setPropertie(String nom, String val)
    {
        if (val!=null) setPropriete(nom, val);
            else m_lstProps.remove(nom);
    }


    /**
     * Stores a value only where it differs from what would be inherited. Example: the parent holds
     * TAILLE=10 and this style has no own TAILLE. Setting 10 marks the style modified (there was
     * no own value before) and removes the own entry. It then finds 10 through getPropertie and,
     * since the texts match, stores nothing, so the key keeps following the parent.
     */
    void setPropriete(String nom, Object value)
    {

        if (!nom.equals(VAR_PERE))
        {
            Object result=get(nom);
            if (result==null)
            {
                m_isModified=true;
            }
            else if(!result.equals(value))
            {
                    m_isModified=true;
            }

            // The own entry is removed before the inherited lookup so that getPropertie below sees
            // the value that would apply without it.
            m_lstProps.remove(nom);
            if (value==null)
            {
                if (result!=null) m_isModified=true;
            }
            else if (getPropertie(nom)==null)
            {
               put(nom, value);
               m_isModified=true;
            }
            else if (!getPropertie(nom).toString().equals(value.toString()))
            {
                 put(nom, value);
                 // Replacing an own value counts as a change only if its text differs.
                 if ((result!=null) && (!result.toString().equals(value.toString())))
                    m_isModified=true;
            }
        }
        else
        {
            // The parent key is never stored in the table; only a String is accepted and passed to
            // setPere, other types are logged and ignored.
            if (value.getClass().equals(String.class))
            {
                setPere((String)value);
            }
            else
                mLog.trace(Log.ERROR,"setPropriete",Lang.getMsg("Set de la variable %% valeur = %%  class=%% alors que l'on attendait une chaine de caract\u00e8res"),new Object[]{nom,value,value.getClass().toString()});
        }
    }

    /**
     * Resolution order: own table, then the parent resolved by getStylePere, then, when no parent
     * resolves, the family's default style unless this is that style. Each step recurses, so the
     * chain can be several styles deep; null is returned when nothing along it holds the key.
     */
    Object getPropertie(String nom)
    {
        if (nom.equals(VAR_PERE))
        {
         Exception e=new Exception("trace");
	 mLog.trace(Log.ERROR,e,"getPropertie",Lang.getMsg("Erreur : style pere = nom !!! (val")+"="+nom);
        }
        Object result=get(nom);
        if (result != null)
        {
            return result;
        }
        else
        {
                Style st=getStylePere();
                if ((st == null) && (defaultStyle!=null) && (!m_nom.equals(defaultStyle)) && (m_famille!=null))
                    st=m_famille.getStyle(defaultStyle);
                if ((st!=null) && (st!=this))
                {
                    return st.getPropertie(nom);
                }
                else if (st==this)
                {
                    Exception e=new Exception("trace");
                    mLog.trace(Log.ERROR,e,"getPropertie",Tools.formatChaineParam(Lang.getMsg("Bouclage dans les style : style=%% famille=%%"),new Object[]{st,m_famille}));
                }
        }
        return null;
    }

    /**
     * Returns 0 both when the key is missing and when its value is not exactly an Integer, logging
     * an error in each case, so callers cannot tell a stored 0 from a failure.
     */
    public int getPropertieInt(String nom)
    {
    	Object v=getPropertie(nom);
    	if (v==null)
    	{
    		mLog.trace(Log.ERROR,"getPropertieInt",Lang.getMsg("Recherche d'une variable %% de type %%. Non trouv\u00e9e  dans le style %%."),new Object[]{nom,Integer.class.getName(),m_nom});
    		mLog.trace(Log.DEBUG,new Exception("trace"),"getPropertieInt",null);
    		return 0;
    	}
            if(v.getClass()==Integer.class) 
            	return ((Integer)v).intValue();
        else 
        {
        	mLog.trace(Log.ERROR,"getPropertieInt",Lang.getMsg("Recherche de la variable %% : mais mauvais type de data retourn\u00e9 : %% . class= %% val=%% pour le style %%"),new Object[]{"enti\u00e8re",nom,v.getClass().toString(),v,m_nom});
        	mLog.trace(Log.DEBUG,new Exception("trace"),"getPropertieInt",null);
        }
        return 0;

    }

    public double getPropertieDouble(String nom)
    {
    	Object v=getPropertie(nom);
    	if(v==null)
    	{
    		mLog.trace(Log.ERROR,"getPropertieDouble",Lang.getMsg("Recherche d'une variable %% de type %%. Non trouv\u00e9e  dans le style %%."),new Object[]{nom,Double.class.getName(),m_nom});
    		return 0.0;
    	}
            // Accepts an Integer as well as a Double, since litObjet stores whole numbers such as
            // "3" as Integer; missing or other types give 0.
            if(v.getClass()==Double.class) return ((Double)v).doubleValue();
        else if(v.getClass()==Integer.class) return ((Integer)v).doubleValue();
        else
        {
        	mLog.trace(Log.ERROR,"getPropertieDouble",Lang.getMsg("Recherche de la variable %% : mais mauvais type de data retourn\u00e9 : %% . class= %% val=%% pour le style %%"),new Object[]{"flottante",nom,v.getClass().toString(),v,m_nom});
        }
        return 0;

    }
    /**
     * Returns false when the key is missing or not a Boolean, so an unresolved ISVISIBLE makes
     * isVisible false.
     */
    public boolean getPropertieBoolean(String nom)
    {
    	Object v=getPropertie(nom);
    	if(v==null)
    	{
    		mLog.trace(Log.ERROR,"getPropertieBoolean",Lang.getMsg("Recherche d'une variable %% de type %%. Non trouv\u00e9e  dans le style %%."),new Object[]{nom,Boolean.class.getName(),m_nom});
    		return false;
    	}
        if(v.getClass()==Boolean.class) return ((Boolean)v).booleanValue();
        else
        {
            mLog.trace(Log.ERROR,"getPropertieBoolean",Lang.getMsg("Recherche de la variable %% : mais mauvais type de data retourn\u00e9 : %% . class= %% val=%% pour le style %%"),new Object[]{"bool\u00e9enne",nom,v.getClass().toString(),v,m_nom});
    	}
       return false;
    }
    /**
     * Returns null both for a missing key and for a non-String value, after logging.
     */
    public String getPropertieString(String nom)
    {
    	Object v=getPropertie(nom);
        if(v==null)
        {
        mLog.trace(Log.ERROR,"getPropertieString",Lang.getMsg("Recherche d'une variable %% de type %%. Non trouv\u00e9e  dans le style %%."),new Object[]{nom,String.class.getName(),m_nom});
        Exception e=new Exception("trace");
        mLog.trace(Log.ERROR,e,"getPropertieString",null);
        }
        else if(v.getClass()==String.class) return (String)v;
        else
            mLog.trace(Log.ERROR,"getPropertieString",Lang.getMsg("Recherche de la variable %% : mais mauvais type de data retourn\u00e9 : %% . class= %% val=%% pour le style %%"),new Object[]{"chaine de caract\u00e8re",nom,v.getClass().toString(),v,m_nom});
       return null;
    }

    /**
     * Missing or wrongly typed colours fall back to TColor.getDefaultSelect rather than null, so
     * callers always get a colour.
     */
    public TColor getPropertieColor(String nom)
    {
    	Object v=getPropertie(nom);
    	if(v==null) mLog.trace(Log.ERROR,"getPropertieColor",Lang.getMsg("Recherche d'une variable %% de type %%. Non trouv\u00e9e  dans le style %%."),new Object[]{nom,Lang.getMsg("Couleur"),m_nom});
        else if(v.getClass()==TColor.class)
        {
        	return (TColor)v;
        }
        else
        {
        	mLog.trace(Log.ERROR,"getPropertieColor",Lang.getMsg("Recherche de la variable %% : mais mauvais type de data retourn\u00e9 : %% . class= %% val=%% pour le style %%"),new Object[]{"type de Couleur",nom,v.getClass().toString(),v,m_nom});
        }
        return TColor.getDefaultSelect();
    }

    /**
     * With a parent name, returns true if this style is flagged, otherwise delegates to the parent
     * from the family. It returns false if the family has no such parent or returns this same
     * style (logged unless this style is CARROYAGE). Without a parent name only the own flag
     * counts.
     */
    public boolean isModified()
    {
        if(getNomPere()!=null)
        {
            if(m_isModified) return true;
            Style st=m_famille.getStyle(getNomPere());
            if (st==null) return false;
            if (this.equals(st))
            {
                if (!Style.ST_CARROYAGE.equals(getName()))
                {
                    mLog.trace(Log.ERROR,"isModified",Lang.getMsg("Le style %% a pour p\u00e8re %% dans le fichier %% soit lui-meme"),new Object[]{getName(),getNomPere(),m_famille.toString()});
                    mLog.trace(Log.DEBUG,new Exception("trace"),"isModified",null);
                }
                return false;
            }
            return st.isModified();
        }
        return m_isModified;
    }


    /**
     * Clears only this style's flag; isModified may still return true through a modified parent.
     */
    public void setIsSavedOK()
    {
        m_isModified=false;
    }


    /**
     * A factor of exactly 1.0 counts as unset and is taken from the parent through the family,
     * recursively. Example: parent 1.5 and child 1.0 give 1.5 for the child.
     */
    private double getResizeTextes()
    {
        if ((m_zoomSizeTexte==1.0)&&(getNomPere()!=null))
                return m_famille.getStylePere(getNomPere()).getResizeTextes();
        return m_zoomSizeTexte;
    }

    public int getResizedVal(String prop)
    {
        // The cast truncates toward zero: TAILLE_TXT 15 with factor 1.5 gives 22.5, returned as
        // 22.
        return (int)(getPropertieInt(prop)*getResizeTextes());
    }

    public void setResizeTextes(double zoom)
    {
        m_zoomSizeTexte=zoom;

    }


    /**
     * The copy gets the same family and, through copyTo, the same flag and own entries, but starts
     * with m_zoomSizeTexte 1.0 and m_isReadonFile false.
     */
    public Style clone()
    {
        Style nouveau=new Style(m_nom,getNomPere(),m_famille);
        this.copyTo(nouveau);
        return nouveau;
    }

    /**
     * Copies name, parent, flag and own entries into dest, replacing its previous entries. The
     * value objects are put as the same references, and dest keeps its own family and text scale.
     */
    public void copyTo(Style dest)
    {
        dest.m_nom=m_nom;
        dest.m_pere=m_pere;
        dest.m_isModified=m_isModified;
        Enumeration<String> enumCle=m_lstProps.keys();
        dest.m_lstProps.clear();
        while(enumCle.hasMoreElements())
            {
                String obj=enumCle.nextElement();
                dest.put(obj,get(obj));
          }
    }

    /**
     * Rebuilds the own table from KEY=VALUE strings, applied in array order through setPropertie.
     * Each value is stored only if it differs from what the current parent chain yields, and a
     * PERE entry changes the parent only for entries after it. Returns false if any entry is
     * malformed, but keeps the valid ones.
     */
    public boolean litObjet(String[] param)
    {
       m_lstProps.clear();
        setIsSavedOK();
        boolean status=true;
        for (int i=0;i<param.length;i++)
        {
            // String.split drops trailing empty parts, so "TAILLE=" gives one part and "A=B=C"
            // three; both are rejected by the length test below.
            String[] vals=param[i].split("=");

            if ((vals!=null) && (vals.length==2))
            {
                if (vals[1]==null)
                    mLog.trace(Log.WARNING,"litObjet",Lang.getMsg("Mauvaise configuration de la ligne de param\u00e8tres : attendu variable%%valeur mais lu")+
                                ": "+param[i]+'"',new Object[]{Character.valueOf('=')});
                else
                {
                    // The type is guessed in a fixed order: boolean, then int, then double, then
                    // colour for keys starting with COULEUR, else a string. Example: "POSITLIB=-1"
                    // becomes Integer -1, while "COULEUR_PT=BLUE" becomes a colour looked up in
                    // TColorList.
                    if (Tools.isBoolean(vals[1]))
                        setPropertie(vals[0],Tools.readBoolean(vals[1]));
                    else
                    {
                        boolean isOK=false;
                        try
                        {
                            // A failed parse only means the next type should be tried, so the
                            // exception is swallowed.
                            setPropertie(vals[0],new Integer(Integer.parseInt(vals[1])));
                            isOK=true;
                        }
                        catch(Exception e){}
                        if(!isOK)
                        {
                            if (Tools.isValueDoubleOK(vals[1],false))
                                setPropertie(vals[0],new Double(Tools.readDoubleValue(vals[1])));
                            else
                            {
                                // A key must be longer than seven characters to be read as a
                                // colour: "COULEUR_PT" qualifies, while a bare "COULEUR" key is
                                // stored as a string.
                                if(vals[0].length()>7)
                                {
                                    if(vals[0].substring(0,7).equals("COULEUR"))
                                        setPropertie(vals[0],TColorList.getColor(vals[1]));
                                    else setPropertie(vals[0],Tools.removeQuote(vals[1]));
                                }
                                else setPropertie(vals[0],Tools.removeQuote(vals[1]));
                            }
                        }
                    }
                }
                m_isReadonFile=true;
            }
            else
          {
              status=false;
                mLog.trace(Log.WARNING,"litObjet",Lang.getMsg("Mauvaise configuration de la ligne de param\u00e8tres : attendu variable%%valeur mais lu")+
                           ": "+param[i]+'"',new Object[]{Character.valueOf('=')});
          }
        }
        // Reading always ends with the style unmodified, even though setPropriete flagged the new
        // values along the way.
        m_isModified=false;
        return status;
    }

    public boolean litObjet(Object[] param)
    {
        // Each element must be a String; any other type fails the cast with a ClassCastException.
        String[] tab=new String[param.length];
        for (int i=0;i<param.length;i++)
        {
            tab[i]=(String)param[i];
        }
        return litObjet(tab);
    }

    public boolean isReadFromFile()
    {
        return m_isReadonFile;
    }

    /**
     * Joins own entries as KEY=VALUE with the separator (a newline when param is null), in the
     * Hashtable's enumeration order, then appends PERE last. Example with ";": own TAILLE 10 and
     * PLEIN true under parent IMAGE give "TAILLE=10;PLEIN=O;PERE=IMAGE", the first two in either
     * order. Writing clears the modified flag.
     */
    public String ecritObjet(String param)
    {
        // Styles that report themselves specific are not written and yield an empty string.
        if (isStyleSpecifique())
        {
        	mLog.trace(Log.ERROR,"ecritObjet",Lang.getMsg("Appel de fonction sur un mauvais style")+" (nom="+m_nom+")");
        	return "";
        }
        String result="";
        String cr="\n";
        if (param!=null) cr=param;
        // With no own property and no parent nothing is written.
        if ((m_lstProps.size()==0) && (getNomPere()==null))
        {
        	mLog.trace(Log.WARNING,"ecritObjet",Lang.getMsg("Aucun param\u00e8tre de style \u00e0 sauvegarder pour")+' '+m_nom);
        	return "";
        }

        Enumeration<String> lstKey=m_lstProps.keys();
        while(lstKey.hasMoreElements())
        {
            String cle=(String)lstKey.nextElement();
            if (result.length()>0) result+=cr;
            result+=ecritParam(cle,get(cle));
        }

        if(getNomPere()!=null)
        {
            if (result.length()>0) result+=cr;
            result+=ecritParam(VAR_PERE,getNomPere());
        }
        m_isModified=false;
        return result;
    }

    /**
     * Dispatches on the exact class of val; booleans are written as O or N, the same form as the
     * test input. Unknown types are logged and give an empty string.
     */
    protected String ecritParam(String cle, Object val)
    {
        if(val.getClass()==Integer.class)
           return cle+'='+((Integer)val).intValue();
        else if(val.getClass()==TColor.class)
           return cle+'='+((TColor)val).toString();
        else if(val.getClass()==String.class)
           return cle+'='+(String)val;
        else if(val.getClass()==Boolean.class)
        {
            if (((Boolean)val)) return cle+"=O";
            else return cle+"=N";
        }
        else if(val.getClass()==Double.class)
              return cle+'='+((Double)val).doubleValue();
        else
        {
            mLog.trace(Log.ERROR,"ecritParam",
                           Lang.getMsg("Type de data du style %% type valeur inconnue : %%")+
                           " : class= "+val.getClass().toString(),
                           new Object[]{getName(),val});
            return "";
        }
    }

    /**
     * Always false in this class, so ecritObjet proceeds; a true result blocks writing.
     */
    public boolean isStyleSpecifique()
    {
        return false;
    }

    public void setVisible(boolean visible)
    {
        // Goes through setPropriete, so a visibility equal to the inherited one is not stored as
        // an own value.
        setPropertie(VAR_ISVISIBLE,visible);
    }

    public boolean isVisible()
    {
        return getPropertieBoolean(VAR_ISVISIBLE);
    }

    public Font getTexteFont()
    {
        // Font.PLAIN is 0, so the increment gives Font.BOLD (1) and italic adds Font.ITALIC (2);
        // both together give 3, bold italic.
        int gras=Font.PLAIN;
        if (getPropertieBoolean(Style.VAR_TXTGRAS)) gras++;
        if (getPropertieBoolean(Style.VAR_TXTITALIC)) gras+=Font.ITALIC;

        // The size is TAILLE_TXT scaled by the inherited text factor, truncated to int.
        return    new Font(getPropertieString(Style.VAR_FONT),    gras,getResizedVal(Style.VAR_TAILLETXT));
    }

    /**
     * Self-check: reads sample entries into a style without a family, so every value is stored as
     * its own. It then writes some back through ecritParam and compares them with the expected
     * text, returning true only if every check passes and logging the outcome.
     */
    public static boolean test()
    {
        Style test=new Style("TEST",null,null);
        test.m_isTest=true;
        Style test1;
        boolean status=true;
        test1=Style.getDefaultStyle(null);
        String[] vals=new String[]
            {
                "SYMBOL=PLUS",
                "PLEIN=O",
                "TAILLE=10",
                "EPAISSEUR=3",
                "COULEUR_PT=BLUE",
                "COULEUR_PT2=BLUE",
                "COULEUR_TXT=BLUE",
                "COULEUR_SELECT=RED",
                "TXT_X=15",
                "TXT_Y=10",
                "POSITLIB=-1",
                "TXTGRAS=O",
                "TXTITALIC=N",
                "TXTFONDBLANC=O",
                "TAILLE_TXT=20",
                "FONT=\"serif\"",
                "INFOCODE=1"
            };
        status=status && test.litObjet(vals);

        // getDefaultStyle builds the style under the current default name, so this compares it
        // with getDefaultStyleName.
        if (!test1.getName().equals(Style.getDefaultStyleName()))
        {
            mLog.trace(Log.ERROR,"test()","mauvais nom de style par d\u00e9faut");
            status=false;
        }
        mLog.trace(Log.DEBUG,"test()","Style par d\u00e9faut : "+test1.toString());
        mLog.trace(Log.DEBUG,"test()","Style initialis\u00e9 : "+test.toString());

        try
        {
            // The first font check is guarded so that an exception marks the test failed instead
            // of propagating; the sample entry is quoted, while the expected output is not.
            String s=test.ecritParam(Style.VAR_FONT,test.getPropertieString(Style.VAR_FONT));
            mLog.trace(Log.DEBUG,"test()","sauvegarde du parametre font : "+'"'+s+'"');
            if (!s.equals("FONT=serif"))
            {
                mLog.trace(Log.ERROR,"test()","mauvais format de sauvegarde du parametre style");
                status=false;
            }
        }
        catch(Exception e)
        {
            mLog.trace(Log.ERROR,e,"test()","Sauvegarde de fonte de caract\u00e8re");
            status=false;
        }


        String s=test.ecritParam(Style.VAR_FONT,test.getPropertieString(Style.VAR_FONT));
        mLog.trace(Log.DEBUG,"test()","sauvegarde du parametre font : "+'"'+s+'"');
        if (!s.equals("FONT=serif"))
        {
            mLog.trace(Log.ERROR,"test()","mauvais format de sauvegarde du parametre");
            status=false;
        }

        // Expects the colour read from "BLUE" to be written back under the same name.
        s=test.ecritParam(VAR_COULEUR1,test.getPropertieColor(VAR_COULEUR1));
        mLog.trace(Log.DEBUG,"test()","sauvegarde du parametre couleur : "+'"'+s+'"');
        if (!s.equals("COULEUR_PT=BLUE"))
        {
            mLog.trace(Log.ERROR,"test()","mauvais format de sauvegarde du parametre");
            status=false;
        }

        // The int and boolean results are autoboxed to Integer and Boolean, so ecritParam takes
        // its Integer and Boolean branches.
        s=test.ecritParam(VAR_TAILLETXT,test.getPropertieInt(VAR_TAILLETXT));
        mLog.trace(Log.DEBUG,"test()","sauvegarde du parametre taille : "+'"'+s+'"');
        if (!s.equals("TAILLE_TXT=20"))
        {
            mLog.trace(Log.ERROR,"test()","mauvais format de sauvegarde du parametre");
            status=false;
        }

        s=test.ecritParam(VAR_TXTGRAS,test.getPropertieBoolean(VAR_TXTGRAS));
        mLog.trace(Log.DEBUG,"test()","sauvegarde du parametre TXTGRAS : "+'"'+s+'"');
        if (!s.equals("TXTGRAS=O"))
        {
            mLog.trace(Log.ERROR,"test()","mauvais format de sauvegarde du parametre");
            status=false;
        }

        if (!test.getName().equals("TEST"))
        {
            mLog.trace(Log.ERROR,"test()","mauvais format de style retourn\u00e9 : "+test.getName());
            status=false;
        }


        if (status)
            mLog.trace(Log.INFO,"test()","Test du module Style OK");
        else
            mLog.trace(Log.ERROR,"test()","Test du module Style En erreur");
        return status;
    }
}
