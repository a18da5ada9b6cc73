/*
 * Holds a notification's fields read from an XML string by getNotificacao. It turns the compact
 * date and time strings into display form and puts four of the fields into a query-string Uri.
 */
package br.gov.miterio.receita.comercioExterior.phonegap.model;

import android.net.Uri;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NotificacaoCarga {

	/**
	 * Fields default to empty strings so a notification missing a tag still has non-null values;
	 * data and hora start null.
	 */
	public String chaveRegistro = "";
	public String situacao = "";
	public String dataSituacao = "";
	public String horaSituacao = "";
	public String idFuncao="";
	public String cdSituacao="";
	public String data;
	public String hora;

	
	public Uri getUri(){
		// Relative URI holding only a query string; each value is encoded so it reads back whole.
		return Uri.parse("?chaveRegistro="+Uri.encode(chaveRegistro)+"&situacao="+Uri.encode(situacao)+"&dataSituacao="+Uri.encode(dataSituacao)+"&horaSituacao="+Uri.encode(horaSituacao));
	}
	
	/**
	 * Expects horaSituacao as HHmmss with at least six characters, e.g. 143005 gives 14:30:05. A
	 * shorter value, including the empty default, throws StringIndexOutOfBoundsException.
	 */
	public String getHoraSituacao(){
		
		String hh = horaSituacao.substring(0, 2);
		String	mm = horaSituacao.substring(2, 4);
		String	ss = horaSituacao.substring(4, 6);
		
		return hh+":"+mm+":"+ss;
	}
	
	/**
	 * Reorders a yyyyMMdd value into dd/MM/yyyy. It needs at least eight characters, otherwise
	 * substring throws.
	 */
	public String getDataSituacao(){
		
		String yyyy = dataSituacao.substring(0, 4);
		String MM = dataSituacao.substring(4, 6);
		String dd = dataSituacao.substring(6, 8);
		
		return dd+"/"+MM+"/"+yyyy;
	}
	
	/**
	 * Takes the same input as getHoraSituacao but keeps only hours and minutes, so 143005 gives
	 * 14:30.
	 */
	public String getHoraSituacaoMensagem(){
		
		String hh = horaSituacao.substring(0, 2);
		String	mm = horaSituacao.substring(2, 4);
		String	ss = horaSituacao.substring(4, 6);
		
		return hh+":"+mm;
	}
	
	/**
	 * xml must not be null. Parse errors are only logged, so a partly filled object is
	 * returned.
	 */
	public static NotificacaoCarga getNotificacao(String xml){
		
		NotificacaoCarga notificacao = new NotificacaoCarga();
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// With namespaces on, getName returns the local name, so a prefixed tag such as
			// ns:situacao still matches below.
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			
			xpp.setInput(new StringReader(xml));
			int eventType = xpp.getEventType();
			String atual = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				
				// These checks run before the switch, so they read the event after the remembered
				// start tag: the element text, or "" when the element is empty.
				String texto = eventType == XmlPullParser.TEXT ? xpp.getText() : "";
				if(atual.equalsIgnoreCase("chaveRegistro")){
					notificacao.chaveRegistro = texto;
					atual = "";
				}
				if(atual.equalsIgnoreCase("situacao")){
					notificacao.situacao = texto;
					atual = "";
				}
				if(atual.equalsIgnoreCase("dataSituacao")){
					notificacao.dataSituacao = texto;
					atual = "";
				}
				if(atual.equalsIgnoreCase("horaSituacao")){
					notificacao.horaSituacao = texto;
					atual = "";
				}
				if(atual.equalsIgnoreCase("idFuncao")){
					notificacao.idFuncao = texto;
					atual = "";
				}
				if(atual.equalsIgnoreCase("cdSituacao")){
					notificacao.cdSituacao = texto;
					atual = "";
				}
				
				switch (eventType) {
				case XmlPullParser.START_TAG:
					
					// Tag names match ignoring case, and any other tag leaves atual as it is. A
					// repeated tag overwrites the earlier value.
					if (xpp.getName().equalsIgnoreCase("chaveRegistro")) {
						atual = xpp.getName();
						 
					}else if (xpp.getName().equalsIgnoreCase("situacao")) {
						atual = xpp.getName();
						 
					}else if (xpp.getName().equalsIgnoreCase("dataSituacao")) {
						atual = xpp.getName();
						 
					}else if (xpp.getName().equalsIgnoreCase("horaSituacao")) {
						atual = xpp.getName();
						 
					}else if (xpp.getName().equalsIgnoreCase("idFuncao")) {
						atual = xpp.getName();
						 
					}else if (xpp.getName().equalsIgnoreCase("cdSituacao")) {
						atual = xpp.getName();
						 
					}

					break;
					
				case XmlPullParser.TEXT:
					
					break;

				case XmlPullParser.END_TAG:

					break;
				}

				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return notificacao;
	}
}
