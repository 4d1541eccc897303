package fr.ixrotor.karto.ihm.popup;

import fr.ixrotor.karto.dessin.Obj_ImageGraph;
import fr.ixrotor.karto.tools.Lang;
import fr.ixrotor.karto.tools.Log;
import fr.ixrotor.karto.tools.ObjetTri;
import fr.ixrotor.karto.tools.Tools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Fenetre d'affichage de la liste des points de l'image
 * (passé en paratre de la fonction de création). Il y a possibilité de 
 * sauvegarder cette liste, d'en classée les éléments (par libelle ou par code)
 * et de paramètrée l'affichage (ne pas afficher tels ou tels élément suivant un motif de
 * recherche). 
 * 
 *
 */
public class FenListPoints extends JDialog implements ListSelectionListener,ActionListener
{

  /** tri de la liste d'affichage par code */
  public final static int TRI_CODE = 0;

  /** tri de la liste d'affichage par libelle */
  public final static int TRI_LIB = 1;
  
  /** tri de la liste d'affichage par description (pas de trie de fait mais on applique la liste telle quelle) */
  public final static int TRI_DESCRO = 2;

  /** stockage d'un objet de log */
  private Log mLog = new Log("FenListPoints");

  /** liste des objets affichée dans la fenetre */
  ArrayList<ObjetTri> m_lstObj = new ArrayList<ObjetTri>();

  /** liste des textes affichés dans la fenetre */
  ArrayList<String> m_lstObjTxt;
  
  /** liste des objets original (sans prise en compte avec le filtre optionnel) */
  ArrayList<Obj_ImageGraph> m_lstObjBackup;

  /** liste des textes original (sans prise en compte avec le filtre optionnel) */
  ArrayList<String> m_lstObjTxtBackup;
  
  /** liste des objets affichés */
  JList<String> i_lstLib = new JList<String>();
  
  /** Bouton de fermeture de la liste et enregistrement de la sélection */
  JButton i_btSelectionner= new JButton(Lang.getMsg("Selectionner"));
    
  /** Bouton de fermeture de la liste et annulation de la sélection */
  JButton i_btAnnuler= new JButton(Lang.getMsg("Annuler"));
  
  /** Bouton pour enregistrer la liste sur un fichier texte */
  JButton i_btEnregistrer= new JButton(Lang.getMsg("Enregistrer"));
  
  /** Bouton permettant de transformer le tri de la liste par code */
  JRadioButton i_btTri1 = new JRadioButton(Lang.getMsg("par code"));
  
  /** Bouton permettant de transformer le tri de la liste par libelle */
  JRadioButton i_btTri2 = new JRadioButton(Lang.getMsg("par libellé"));
    
  /** Zone de saisie du filtre optionnel */
  JTextField i_tfRechElem= new JTextField("", 15);

  /** Bouton lancant la rechere selon le filtre saisie dans la zone idoine */
  JButton i_btRechercher= new JButton(Lang.getMsg("Rechercher"));
  
  
  /** objet sélectionné dans la fenetre */
  Obj_ImageGraph m_selected = null;

  /** tri actuellement en cours */
  int m_triCourrant;

  private static final long serialVersionUID = -1451727405380920644L;

  /**
   * constructeur de la fenetre de liste des points.
   * 
   * @param owner
   *          Objet Fenetre mère
   * @param title
   *          titre de la fenetre
   * @param modal
   *          indique si la fenetre est (true) ou non (false) modale. Une
   *          fenetre modale obligera l'utilisateur a faire un choix
   * @param lstObj
   *          liste des points
   * @param tri
   *          type de tri souhaité Trois type de tri possible : - 
   * TRI_CODE (tri de la liste affichée par code) - TRI_LIB (tri de la liste affichée
   *             par libelle) - TRI_DESCRO (pas de tri c'est la liste telle quelle) 
   * @param avecSelect
   *          choix de l'affichage du bouton Selectionner. Réservé pour l'ajout de
   *          points (on validel'ajout a la souris). A mettre a false si utilisation
   *          en mode modale 
   */
  public FenListPoints(Frame owner, String title, boolean modal,
      ArrayList<Obj_ImageGraph> lstObj, int tri, boolean avecSelect)
  {
    // Each point is wrapped in an ObjetTri with the requested sort. m_lstObjBackup holds a
    // reference to the caller's list itself, and later searches rebuild m_lstObj from it.
    super(owner, title, modal);
    // initPanel fills the list from m_lstObj, not from this argument.
    ArrayList<String> lstLib = new ArrayList<String>(50);

    // on ajoute la liste d'objets a afficher
    for (int i = 0; i < lstObj.size(); i++)
    {
      this.m_lstObj.add(new ObjetTri(lstObj.get(i), tri));
    }
    
    // on va aussi garder une sauvegarde de cet objet
    m_lstObjBackup = lstObj;
    this.m_triCourrant = tri;
        
    // initilisation de la liste a affiche
    initPanel(lstLib, tri, avecSelect);
    mLog.trace(Log.DEBUG, "FenListPoints", "fenetre créée");

    // recentrage et pact
    this.setLocationRelativeTo(null);
    Tools.setIconsKarto(this);
    this.pack();

    // redimension avec scrollbar si necessaire
    Dimension d = this.getSize();
    mLog.trace(Log.DEBUG, "FenListPoints", "init du panel avec d=" + d.getWidth()
        + "x" + d.getHeight());
    // A packed window taller than 500 is cut to 400 high and the scroll pane absorbs the rest,
    // e.g. 320x900 becomes 320x400.
    if (d.getHeight() > 500)
    {
      this.setSize((int) d.getWidth(), 400);
      mLog.trace(Log.DEBUG, "FenListPoints", "redimension de la fenetre en "
          + d.getWidth() + "x400");
    }
    
    

    // When modal, this call blocks until a button hides the window, so getSelectedObject can be
    // read as soon as the constructor returns.
    this.setVisible(true);
  }

  /**
   * constructeur de la fenetre de liste des points.
   * 
   * @param owner
   *          Objet Fenetre mère
   * @param title
   *          titre de la fenetre
   * @param modal
   *          indique si la fenetre est (true) ou non (false) modale. Une fenetre
   *          modale obligera l'utilisateur a faire un choix
   * @param lstObj
   *          liste des points
   * @param avecSelect
   *          choix de l'affichage du bouton Selectionner. Réservé pour l'ajout
   *          de points (on validel'ajout a la souris). A mettre a false si
   *          utilisation en mode modale 
   */
  public FenListPoints(Frame owner, String title, boolean modal,
      ArrayList<String> lstObj, boolean avecSelect)
  {
    super(owner, title, modal);

    this.m_lstObjTxt = lstObj;
    this.m_lstObjTxtBackup = lstObj;
    // Text-only mode. A null m_lstObj tells raffraichieList, enregistreFichier and valueChanged to
    // use m_lstObjTxt, and no object can be selected.
    m_lstObj = null;      

    // initilisation de la liste a affiche
    initPanel(lstObj, FenListPoints.TRI_DESCRO, avecSelect);
    mLog.trace(Log.DEBUG, "FenListPoints", "fenetre créée");

    // recentrage et pact
    this.setLocationRelativeTo(null);
    Tools.setIconsKarto(this);
    this.pack();

    // redimension avec scrollbar si necessaire
    Dimension d = this.getSize();
    mLog.trace(Log.DEBUG, "FenListPoints", "init du panel avec d=" + d.getWidth()
        + "x" + d.getHeight());
    if (d.getHeight() > 500)
    {
      this.setSize((int) d.getWidth(), 400);
      mLog.trace(Log.DEBUG, "FenListPoints", "redimension de la fenetre en "
          + d.getWidth() + "x400");
    }

    this.setVisible(true);
  }
  
  /**
   * on défini le type de tri 
   * 
   * @param tri type de tri a effectué : 
   * <UL>
   * <LI> TRI_CODE (tri de la liste affichée par code) 
   * <LI> TRI_LIB (tri de la liste affichée par libelle) 
   * <LI> TRI_DESCRO (pas de tri c'est la liste telle quelle)
   *  </UL>
   */
  private void setTriList(int tri)
  {
    // Only changes each item's sort key; raffraichieList rebuilds the order itself.
    for(int i=0;i<m_lstObj.size();i++)
      m_lstObj.get(i).setTri(tri);
    
    this.m_triCourrant = tri;
  }
  
  /**
   * on raffraichie la liste des points
   *
   */
  private void raffraichieList()
  {
    // redéfinition de la liste
    String[] tlst = new String[1];
    // A single placeholder row is shown when nothing is left to display. valueChanged maps it to
    // no object, because m_lstObj is then empty or null.
    tlst[0]=Lang.getMsg("Aucun élément trouvé"); 
    if(m_lstObj != null && m_lstObj.size()>0)
    {
      tlst = new String[m_lstObj.size()];
    
      // on tri (on peut car une copie est faite dans la fenetre) et 
      // remplissage de la liste des libellés
      m_lstObj.sort(null);
      for (int i = 0; i < m_lstObj.size(); i++)
        tlst[i] = m_lstObj.get(i).getLibelle();
    }
    else if (m_lstObjTxt != null && m_lstObjTxt.size()>0)
    {
      tlst = new String[m_lstObjTxt.size()];
      
      for (int i = 0; i < m_lstObjTxt.size(); i++)
        tlst[i] = m_lstObjTxt.get(i);
    }
    
    i_lstLib.setListData(tlst);
    // The visible row count equals the item count, so pack sizes the window for the whole list;
    // the height cap below then trims it.
    i_lstLib.setVisibleRowCount(tlst.length);
    
    // redimension avec scrollbar si necessaire
    this.pack();
    Dimension d = this.getSize();
    mLog.trace(Log.DEBUG, "raffraichieList", "init du panel avec d=" + d.getWidth()
        + "x" + d.getHeight());
    if (d.getHeight() > 500)
    {
      this.setSize((int) d.getWidth(), 400);
      mLog.trace(Log.DEBUG, "raffraichieList", "redimension de la fenetre en "
          + d.getWidth() + "x400");
    }
  }
 
  /**
   * on initialise le panel
   * 
   * @param lstLib
   *          liste des éléments a afficher
   * @param tri
   *          type de tri souhaité Trois type de tri possible : 
   *          - TRI_CODE (tri de la liste affichée par code) 
   *          - TRI_LIB (tri de la liste affichée par libelle) 
   *          - TRI_DESCRO (pas de tri c'est la liste telle quelle)
   * @param avecSelect
   *          choix de l'affichage du bouton Selectionner. Réservé pour l'ajout de
   *          points (on validel'ajout a la souris). A mettre a false si
   *          utilisation en mode modale 
   *          
   */
  private void initPanel(ArrayList<String> lstLib, int tri, boolean avecSelect)
  {
    JPanel pan = new JPanel(new BorderLayout());
    JPanel tabBt = new JPanel(new BorderLayout());
    JPanel pan2= new JPanel(new BorderLayout());
    
    
    // ajout du bouton pour le tri de la liste
    if(tri != FenListPoints.TRI_DESCRO)
    {
      JLabel lib = new JLabel(Lang.getMsg("Tri des informations par")+": ");
      pan2.add(lib,BorderLayout.WEST);
      
      // ecouteurs pour les sélections
      i_btTri1.addActionListener(this);
      i_btTri2.addActionListener(this);
      pan2.add(i_btTri1,BorderLayout.CENTER);
      pan2.add(i_btTri2,BorderLayout.EAST);

      // tri par code par défaut
      i_btTri1.setSelected(true);
      
      JPanel pan3= new JPanel();
      pan3.add(pan2);
      
      tabBt.add(pan3,BorderLayout.NORTH);
    }
    
    // puis ajout du bouton de recherche
    pan2= new JPanel(new BorderLayout());
    pan2.add(new JLabel(Lang.getMsg("Rechercher")+": "),BorderLayout.WEST);
    pan2.add(this.i_tfRechElem,BorderLayout.CENTER);
    pan2.add(this.i_btRechercher,BorderLayout.EAST);
    
    i_btRechercher.addActionListener(this);
    
    tabBt.add(pan2,BorderLayout.CENTER);
    
    pan.add(tabBt,BorderLayout.NORTH);
    
    // ajout de la liste de point
    i_lstLib.setLayoutOrientation(JList.VERTICAL);
    i_lstLib.addListSelectionListener(this);
    // With single selection, getMinSelectionIndex is the one selected row.
    i_lstLib.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    
    // ajout d'ascenseur
    JScrollPane jscroll = new JScrollPane(i_lstLib);
    jscroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    
    pan.add(jscroll, BorderLayout.CENTER);

    // les bouton d'action
    tabBt = new JPanel(new GridLayout(1,3));
    if(avecSelect)
    {
      i_btSelectionner.addActionListener(this);
      tabBt.add(i_btSelectionner);
    }
    
    i_btAnnuler.addActionListener(this);
    tabBt.add(i_btAnnuler);
    
    i_btEnregistrer.addActionListener(this);
    tabBt.add(i_btEnregistrer);
    
    pan.add(tabBt, BorderLayout.SOUTH);
    
    // et le panel dans la fenetre
    this.add(pan);
    
    // The list is filled last, once every component is in place, because raffraichieList calls
    // pack.
    this.raffraichieList();
  }

  

  /**
   * retourne l'objet sélectionné
   * 
   * @return l'objet sélectionné
   */
  public Obj_ImageGraph getSelectedObject()
  {
    return this.m_selected;
  }
  
  /**
   * sauvegarde la liste des points dans un fichier texte 
   */
  public void enregistreFichier()
  {
    // A null name means no file was chosen, and nothing is written.
    String nom = Tools.demandeNomFichier(4,false);
    
    if(nom !=null)
    {
      try (BufferedWriter buff = new BufferedWriter(new FileWriter(nom)))
      {
        // FileWriter replaces any existing file. The current m_lstObj is what gets written, so
        // after a search only the filtered, sorted labels are saved, one per line ending in "\n".
       
        
        if(m_lstObj != null)
        {
          for(int i=0;i<m_lstObj.size();i++)
            buff.write(m_lstObj.get(i).getLibelle()+"\n");
        }
        else if(m_lstObjTxt != null)
        {
          for(int i=0;i<m_lstObjTxt.size();i++)
            buff.write(m_lstObjTxt.get(i)+"\n");
        }
      
        buff.close();
      } catch (IOException e1)
      {
          mLog.trace(Log.ERROR, e1, "enregistreFichier", Lang
              .getMsg("Erreur lors de la sauvegarde de la liste des points sur") +nom);
      }
    }
  }
  
  /**
   * met a jour la liste d'affichage selon le filtre choisie par l'utilisateur
   * @param txtRech text recherchée par l'utilisateur
   */
  private void setFiltreList(String txtRech)
  {
    String txt2;
    // Case-insensitive substring match on getLibelleInfo, e.g. "par" keeps "Paris". An empty
    // search text keeps every point and restores the full list.
    String txt=txtRech.toLowerCase();
    // liste de textes seuls : le filtre porte sur les textes
    if (m_lstObj == null)
    {
      m_lstObjTxt = new ArrayList<String>();
      for (String lib : m_lstObjTxtBackup)
        if (lib.toLowerCase().indexOf(txt) >= 0) m_lstObjTxt.add(lib);
      return;
    }
    // on supprime les éléments de la liste
    m_lstObj.clear();
    
    for(int i=0;i<m_lstObjBackup.size();i++)
    {
      txt2 = (m_lstObjBackup.get(i)).getLibelleInfo();
      txt2=txt2.toLowerCase();
      if(txt2.indexOf(txt)>=0)
      {
        // New wrappers take m_triCourrant, the sort requested at creation or by the last sort
        // button pressed.
        m_lstObj.add(new ObjetTri(m_lstObjBackup.get(i), m_triCourrant));
      }
    }
  }
  

  /******************************************************************
   * Gestion des ecouteurs
   ******************************************************************/
  
  /**
   * Comportement du panel lors de la sélection d'un élément par l'utilisateur
   */
  public void valueChanged(ListSelectionEvent arg0)
  {
    // on sélectionne l'objet
    if(i_lstLib.getMinSelectionIndex() >=0)
    {
      // The row index is used directly on m_lstObj. In text-only mode or with an empty result, the
      // selection is null.
      if(m_lstObj != null && m_lstObj.size() >0)
        m_selected = m_lstObj.get(i_lstLib.getMinSelectionIndex()).getObject();
      else
        m_selected = null;
    }
    else
      m_selected = null;
  }

  /**
   * Comportement du panel lors de l'appui sur les bouton de commande
   */
  public void actionPerformed(ActionEvent evt)
  {
    // cas d'une sélection
    if(evt.getSource().equals(i_btSelectionner))
    {
      // With nothing selected, the window stays open after the message.
      if(m_selected ==null)
        Tools.afficheInformationMessage(2
            , Lang.getMsg("Aucun valeur n'a été sélectionnée. Recommencer la sélection."));
      else
        this.setVisible(false);
    }
    // cas d'une annulation
    else if(evt.getSource().equals(i_btAnnuler))
    {
      this.setVisible(false);
      // After a cancel, getSelectedObject returns null.
      m_selected = null;
    }
    // cas d'une enregistrement
    else if(evt.getSource().equals(i_btEnregistrer))
    {
      this.enregistreFichier();
      // Saving clears the selection, so Selectionner then reports nothing selected until the
      // selected row changes.
      m_selected = null;
    }
    // demande de modification du tri
    else if (evt.getSource().equals(i_btTri1))
    {
      this.setTriList(FenListPoints.TRI_CODE);
      this.i_btTri2.setSelected(false);
      this.raffraichieList();
    }
    // demande de modification du tri
    else if (evt.getSource().equals(i_btTri2))
    {
      this.setTriList(FenListPoints.TRI_LIB);
      this.i_btTri1.setSelected(false);
      this.raffraichieList();
    }
    // demande de modification de la liste si un filtre existe
    else if (evt.getSource().equals(i_btRechercher))
    {
      this.setFiltreList(this.i_tfRechElem.getText());
      this.raffraichieList();
    }
    else
    {
      // Any other source is only logged.
      mLog.trace(Log.ERROR,"actionPerformed"
          , Lang.getMsg("Fonction non développée")+": "+evt.getActionCommand());
    }
   
    
    
  }

}
