package fr.ixrotor.karto.ihm.popup;

import fr.ixrotor.karto.calques.Obj_Calque;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.Proprietes;
import fr.ixrotor.karto.tools.Tools;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Fenetre pour réordonnancer les calques (z-index)
 * @see Obj_Calque
 */
public class FenOrdonnerCalques extends JDialog implements ListSelectionListener,ActionListener {

    private Log mLog = new Log("FenOrdonnerCalques");

    ArrayList<String> m_lstLibelle = new ArrayList<String>(); // liste des libellés des calques
    ArrayList<String> m_lstLibelleOrig = new ArrayList<String>(); // liste des libellés des calques dans l'ordre initial

    boolean m_saisieOK=false;
    int m_indSelected=-1;

    
    JList<String> i_lstLib=new JList<String>(); 
    JButton i_btValider=new JButton(Lang.getMsg("Valider"));
    JButton i_btAnnuler=new JButton(Lang.getMsg("Annuler"));
    JButton i_btFlecheHaut=new JButton(new ImageIcon(Tools.getIcon("ressources/img/FlecheHaut.gif")));
    JButton i_btFlecheBas=new JButton(new ImageIcon(Tools.getIcon("ressources/img/FlecheBas.gif")));
    
    /**
     * This flag only swaps the top and bottom labels. The list order and the result of
     * getListeTriee do not depend on it.
     */
    boolean m_afficheInverse = Proprietes.getProps().getPropertieBool(Proprietes.PR_CALQUESINVERSE);
    
    private static final long serialVersionUID = -1451727405380920644L;

    /** Constructeur
     * @param owner : parent
     * @param titre : titre de la fenetre
     * @param modal : true pour une fenetre modale
     * @param lstObj : liste des calques à ordonner
     */
    public FenOrdonnerCalques(Frame owner,String titre,boolean modal,ArrayList<Obj_Calque> lstObj) {
        super(owner,titre,modal);

        // Both lists start with the same labels. getListeTriee later matches the reordered labels
        // back to this original order by string equality.
        for (int i=0;i < lstObj.size();i++) {
            mLog.trace(Log.DEBUG,"FenOrdonnerCalques","boucle i="+i);
            m_lstLibelle.add(lstObj.get(i).getLibelleInfo()); 
            m_lstLibelleOrig.add(lstObj.get(i).getLibelleInfo());
        }

        initPanel(m_lstLibelle);
        mLog.trace(Log.DEBUG,"FenOrdonnerCalques","fenetre créée");

        // la fenêtre sera centrée à l'écran
        setLocationRelativeTo(null);
        Tools.setIconsKarto(this);
        
        pack();
        setVisible(true);
        
    }


    /** Valorisation du model de la liste à partir de m_lstLibelle
     */
    private void raffraichieList() 
    {
        String[] tlst= new String [m_lstLibelle.size()];
        for (int i=0;i< m_lstLibelle.size();i++)
            tlst[i]=m_lstLibelle.get(i);
        // With no layers, a single placeholder row is shown. valueChanged keeps m_indSelected at
        // -1 when m_lstLibelle is empty, so the arrow buttons cannot move this row.
        if (m_lstLibelle.size()==0) {
            tlst= new String [1];
            tlst[0]="Aucun élément trouvé"; 
        }
        i_lstLib.setListData(tlst);
        // Shows up to twenty rows (the rest scroll), then pack() resizes the dialog to fit.
        i_lstLib.setVisibleRowCount(Math.min(tlst.length, 20));
        pack();
    } // fin de raffraichieList



    /**
     *  Initialisation du panel
     * @param lstLib : liste de libellés
     */
    private void initPanel(ArrayList<String> lstLib) {
        int maxLigne=20;

        i_lstLib.setLayoutOrientation(JList.VERTICAL);
        i_lstLib.addListSelectionListener(this);
        i_lstLib.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JScrollPane jscroll=new JScrollPane(i_lstLib);
        jscroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        JPanel panList = new JPanel(new BorderLayout());
        String txt1=Lang.getMsg("Premier calque affiché (situé au-dessous des autres calques)");
        String txt2=Lang.getMsg("Dernier calque affiché (situé au-dessus des autres calques)");
        if (m_afficheInverse) {
            String txt=txt1;
            txt1=txt2;
            txt2=txt;
        }
        panList.add(new JLabel(txt1),BorderLayout.NORTH);
        panList.add(jscroll,BorderLayout.CENTER);
        panList.add(new JLabel(txt2),BorderLayout.SOUTH);

        JPanel pan=new JPanel(new BorderLayout());
        pan.add(panList,BorderLayout.CENTER);
        
        JPanel tabFleche = new JPanel(new GridLayout(2,1));
        tabFleche.add(i_btFlecheHaut);
        tabFleche.add(i_btFlecheBas);
        i_btFlecheHaut.addActionListener(this);
        i_btFlecheBas.addActionListener(this);
        JPanel pan2=new JPanel();
        pan2.add(tabFleche);

        pan.add(pan2,BorderLayout.EAST);

        JPanel tabBt = new JPanel();
       i_btAnnuler.addActionListener(this);
       tabBt.add(i_btAnnuler);
       i_btValider.addActionListener(this);
       tabBt.add(i_btValider);

       pan.add(tabBt,BorderLayout.SOUTH);
        add(pan);
        raffraichieList();

        if (maxLigne < lstLib.size())
            setBounds(100,100,200,200);
    } // fin de initPanel

    /** Déplacer une sélection par flèche haut / bas
     * @param indice : indice original de la ligne
     * @param increment : 1 pour se déplacer en dessous, -1 au-dessus
     */
    private void deplaceLigne(int indice,int increment) {
        mLog.trace(Log.DEBUG,"deplaceLigne","indice de la ligne = "+indice+" increment="+increment+"   taille="+m_lstLibelle.size());
        // Moving the first line up or the last line down is ignored, which keeps indice+increment
        // within the list.
        if (indice==0 && increment <= 0)
            // monter le premier document
            return;
        if (indice+1==m_lstLibelle.size() && increment >= 0)
            // déplacer en dessous le dernier document
            return;
        // on vire la ligne et on la réinsère à la nouvelle place
        String lib=m_lstLibelle.get(indice);
        // Remove then reinsert. For example, [A,B,C] with indice 1 and increment -1 becomes [A,C]
        // and then [B,A,C].
        m_lstLibelle.remove(indice);
        m_lstLibelle.add(indice+increment,lib);
        raffraichieList();
        // Keeps the moved line selected. This fires valueChanged, which updates m_indSelected and
        // enables or disables the arrows for the new position.
        i_lstLib.setSelectedIndex(indice+increment);
    } // fin de deplaceLigne

    /** Retourner la liste triée
     * @return pour chaque position, l'indice d'origine du calque, ou null si pas de validation
     */
    public int[] getListeTriee() {

        if (! m_saisieOK)
            return null;

        int nb = m_lstLibelle.size();

        int[] tab = new int[nb];
        boolean[] pris = new boolean[nb];
        for (int i=0;i<nb;i++) {
            String v=m_lstLibelle.get(i);
            for (int j=0;j<nb;j++) {
                if (!pris[j] && v.equals(m_lstLibelleOrig.get(j))) {
                    tab[i]=j;
                    pris[j]=true;
                    break;
                }
            }
        }

        return tab;
        
    }


    /** Gestion des actions sur boutons
     * @param evt : événement
     */
    public void actionPerformed(ActionEvent evt) {

        if (evt.getSource().equals(i_btFlecheHaut)) {
            if (m_indSelected >= 0)
                deplaceLigne (m_indSelected,-1);
        }
        else if (evt.getSource().equals(i_btFlecheBas)) {
            if (m_indSelected >= 0)
                deplaceLigne (m_indSelected,1);
        }
        else if (evt.getSource().equals(i_btValider)) {
            m_saisieOK=true;
            setVisible(false);
        }
        else if (evt.getSource().equals(i_btAnnuler)) {
            setVisible(false);
            m_saisieOK=false;
        }
        else {
            mLog.trace(Log.ERROR,"actionPerformed",Lang.getMsg("Fonction non développée")+": " + evt.getActionCommand());
        }
    } // fin de actionPerformed


    /**
     * Sélection sur la liste
     * @param arg0 : événement
     */
    public void valueChanged(ListSelectionEvent arg0) {
        if (i_lstLib.getMinSelectionIndex() >= 0) {
            if (m_lstLibelle.size() > 0 )
                m_indSelected = i_lstLib.getMinSelectionIndex();
            else
                m_indSelected = -1 ;
        }
        else {
           m_indSelected = -1 ;
        }
        // Up is enabled only below the first row, and down only above the last row, matching the
        // guards in deplaceLigne.
        i_btFlecheHaut.setEnabled(m_indSelected > 0);
        i_btFlecheBas.setEnabled(m_indSelected >= 0 && m_indSelected < m_lstLibelle.size()-1);


        
    }



} // fin de FenOrdonnerCalques
