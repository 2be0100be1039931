/*
 * Lets the user pick a bandeira, then a UF, then a city from three cascading spinners, search for
 * stores with those codes, and mark chosen stores in the on-screen list. onCreate builds the
 * controls from a briefly opened SQLite database. Each spinner change reopens the database to
 * refill the dependent spinners. The search button starts TaskBuscarLojaMinhaEquipe, and its
 * results arrive through the onRetornoBuscar overloads. A store confirmed in the dialog is flagged
 * by the inner Task, which reports back through onRetorno(boolean, String).
 */
package jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.adapter.AdapterLojasMinhaEquipeRegiao;
import jalvetec.com.br.sgdmlg_lideranca.dao.LojasMinhaEquipeDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.principal.minhaequipe.fragmento.FragmentoDialogMinhaEquipeIncluirLoja;
import jalvetec.com.br.sgdmlg_lideranca.recycle.RecycleMinhaEquipeIncluirLojas;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Formulario;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.LojasMinhaEquipe;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.LojasMinhaEquipeRegiao;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.MinhaEquipe;
import jalvetec.com.br.sgdmlg_lideranca.sincronizacao.tasks.TaskBuscarLojaMinhaEquipe;
import jalvetec.com.br.sgdmlg_lideranca.util.Alerta;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;
import jalvetec.com.br.sgdmlg_lideranca.util.Util;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBack;
import jalvetec.com.br.sgdmlg_lideranca.webclient.interfaces.OnCallBackBuscarLojas;

public class ActivityMinhaEquipeIncluirLojas extends AppCompatActivity implements OnCallBack, OnCallBackBuscarLojas, Spinner.OnItemSelectedListener, View.OnClickListener, FragmentoDialogMinhaEquipeIncluirLoja.RetornoResultadoFragmentDialog {

	/**
	 * Opened and closed around each unit of work (onCreate, each spinner change) rather than held
	 * open for the activity's lifetime.
	 */
	private SQLiteDatabase db = null;
	private RecycleMinhaEquipeIncluirLojas mAdapter;
	private AdapterLojasMinhaEquipeRegiao mAdapterUf;
	private AdapterLojasMinhaEquipeRegiao mAdapterCidade;
	/**
	 * Same instance the RecyclerView adapter was built with, so it is only cleared and refilled,
	 * never reassigned; the inner Task also changes its items.
	 */
	private ArrayList<LojasMinhaEquipe> mLista;
	/**
	 * The UF and city lists are likewise refilled in place, because their spinner adapters hold
	 * these exact instances.
	 */
	private ArrayList<LojasMinhaEquipeRegiao> lUf;
	private ArrayList<LojasMinhaEquipeRegiao> lCidade;
	private TextView txtNotFound;
	private ProgressWheel loading;
	private Spinner spnBandeira;
	private Spinner spnUf;
	private Spinner spnCidade;
	private FloatingActionButton fabIncluir;
	private Animation animOpen;
	private Animation animClose;
	/**
	 * Tracks whether fabIncluir is shown, so the open animation is not replayed while it is
	 * already visible.
	 */
	private boolean isOpen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_lista_minha_equipe_incluir_lojas);
		try {
			// The database is needed only while iniciaControles fills the spinners; the finally
			// block closes it even if setup throws.
			db = SqliteDataBaseHelper.openDB(this); // Abre o banco de dados

			iniciaControles();

		} catch (Exception ex) {
			LogTrace.logCatch(this, this.getClass(), ex, true);
		} finally {
			SqliteDataBaseHelper.closeDB(db); // Fecha o banco de dados
		}
	}

	private void iniciaControles() throws Exception {

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getString(R.string.minha_equipe_incluir_lojas));
		toolbar.setSubtitle(getResources().getString(R.string.minha_equipe));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		loading = (ProgressWheel) findViewById(R.id.loading);

		txtNotFound = (TextView) findViewById(R.id.txtNotFound);

		spnBandeira = (Spinner) findViewById(R.id.spnbandeira);
		spnBandeira.setOnItemSelectedListener(this);
		spnUf = (Spinner) findViewById(R.id.spnuf);
		spnUf.setOnItemSelectedListener(this);
		spnCidade = (Spinner) findViewById(R.id.spncidade);

		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fabpesquisar);
		fab.setOnClickListener(this);

		fabIncluir = (FloatingActionButton) findViewById(R.id.fabincluir);
		fabIncluir.setOnClickListener(this);

		MinhaEquipe minhaEquipe = new MinhaEquipe().init(this);
		LojasMinhaEquipeDAOHelper lojaMinhaEquipeDao = new LojasMinhaEquipeDAOHelper(db);

		// The first item comes from selecioneBandeira and the real bandeiras follow it, so
		// position 0 is always that entry.
		ArrayList<LojasMinhaEquipeRegiao> lBandeira = new ArrayList<>();
		lBandeira.add(lojaMinhaEquipeDao.selecioneBandeira());
		lBandeira.addAll(lojaMinhaEquipeDao.selectBandeira());

		AdapterLojasMinhaEquipeRegiao mAdapterBandeira = new AdapterLojasMinhaEquipeRegiao(this, lBandeira);
		spnBandeira.setAdapter(mAdapterBandeira);

		// UF and city start with just their selecione entry; real values are added only after a
		// bandeira or UF is chosen in onItemSelected.
		lUf = new ArrayList<>();
		lUf.add(lojaMinhaEquipeDao.selecioneUf());
		mAdapterUf = new AdapterLojasMinhaEquipeRegiao(this, lUf);
		spnUf.setAdapter(mAdapterUf);

		lCidade = new ArrayList<>();
		lCidade.add(lojaMinhaEquipeDao.selecioneCidade());
		mAdapterCidade = new AdapterLojasMinhaEquipeRegiao(this, lCidade);
		spnCidade.setAdapter(mAdapterCidade);

		RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
		rv.setHasFixedSize(true);
		rv.setLayoutManager(new LinearLayoutManager(this));
		mLista = new ArrayList<>();
		mAdapter = new RecycleMinhaEquipeIncluirLojas(this, mLista);
		rv.setAdapter(mAdapter);

		animOpen = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
		animClose = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);

		// The subtitle set above is replaced by the promoter's name whenever a MinhaEquipe was
		// loaded.
		if (minhaEquipe != null) {
			toolbar.setSubtitle(minhaEquipe.getNomePromotor().toString());
		}
		hideLoading();
	}

	/**
	 * Counts the stores whose checked flag is set and shows fabIncluir when the count is above
	 * zero. For example, one checked store out of five opens it, and zero hides it.
	 */
	public void listChecked() {
		try {
			int count = 0;
			for (LojasMinhaEquipe loja : mLista) {
				if (loja.isChecked()) {
					count++;
				}
			}
			if (count > 0) {
				animateFab(true);
			} else {
				animateFab(false);
			}
		} catch (Exception ex) {
			LogTrace.logCatch(this, this.getClass(), ex, true);
		}
	}

	/**
	 * Hiding always replays the close animation and disables clicks. Showing happens only when
	 * isOpen is false, so two checked stores in a row animate once.
	 */
	private void animateFab(boolean live) throws Exception {
		try {
			if (!live) {
				fabIncluir.startAnimation(animClose);
				fabIncluir.setClickable(false);
				isOpen = false;
			} else {
				if (!isOpen) {
					fabIncluir.startAnimation(animOpen);
					fabIncluir.setClickable(true);
					isOpen = true;
				}
			}
		} catch (Exception ex) {
			LogTrace.logCatch(this, this.getClass(), ex, true);
		}
	}

	/**
	 * The "not found" text is hidden while loading, so the two never appear together.
	 */
	private void showLoading() {
		loading.setVisibility(View.VISIBLE);
		txtNotFound.setVisibility(View.GONE);
	}

	private void hideLoading() {
		loading.setVisibility(View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The toolbar's up arrow is the exit shown here: it opens ActivityMinhaEquipeMenu with
			// the slide_from_left transition.
			SendIntent.with().mClassFrom(this)
					.mClassTo(ActivityMinhaEquipeMenu.class)
					.mType(R.integer.slide_from_left).go();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * These three overloads are required by OnCallBack and do nothing on this screen.
	 */
	@Override
	public void onRetorno() {

	}

	@Override
	public void onRetorno(String userLogin, String userSenha, Login login) {

	}

	@Override
	public void onRetorno(String userLogin, String userSenha, ArrayList<Formulario> listFormularios) {

	}

	/**
	 * Called by Task.onPostExecute. The "not found" text stays visible only on failure, and the
	 * list is redrawn to show the status changes Task made.
	 */
	@Override
	public void onRetorno(boolean success, String mensagem) {
		txtNotFound.setVisibility(View.VISIBLE);
		if (success) {
			txtNotFound.setVisibility(View.GONE);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Opened here and closed in the finally block for every selection, including ones that
			// change nothing.
			db = SqliteDataBaseHelper.openDB(this);

			if (parent.equals(spnBandeira)) {
				LojasMinhaEquipeRegiao bandeira = (LojasMinhaEquipeRegiao) spnBandeira.getSelectedItem();
				// A bandeira code of 0 leaves UF and city untouched. Any other code rebuilds UF as
				// its selecione entry plus the UFs for that bandeira. City is reduced to its
				// selecione entry until a UF is picked.
				if (bandeira.getCodBandeira() != 0) {
					if (lUf != null && lCidade != null) {
						lUf.clear();
						lCidade.clear();
					}
					LojasMinhaEquipeDAOHelper lojaMinhaEquipeDao = new LojasMinhaEquipeDAOHelper(db);
					lUf.add(lojaMinhaEquipeDao.selecioneUf());
					lCidade.add(lojaMinhaEquipeDao.selecioneCidade());
					lUf.addAll(lojaMinhaEquipeDao.selectUf(bandeira.getCodBandeira()));

					// Both dependent spinners go back to position 0, so a UF or city from the
					// previous bandeira stays unselected.
					spnUf.setSelection(0);
					spnCidade.setSelection(0);

					mAdapterUf.notifyDataSetChanged();
					mAdapterCidade.notifyDataSetChanged();
				}
			} else if (parent.equals(spnUf)) {

				LojasMinhaEquipeRegiao bandeira = (LojasMinhaEquipeRegiao) spnBandeira.getSelectedItem();
				LojasMinhaEquipeRegiao uf = (LojasMinhaEquipeRegiao) spnUf.getSelectedItem();

				// The city list is refilled only when both bandeira and UF have non-zero codes.
				// Its contents depend on the pair; for example, bandeira 3 with UF 7 loads the
				// cities for those two codes.
				if (bandeira.getCodBandeira() != 0 && uf.getCodUf() != 0) {
					LojasMinhaEquipeDAOHelper lojaMinhaEquipeDao = new LojasMinhaEquipeDAOHelper(db);
					if (lCidade != null) {
						lCidade.clear();
					}
					lCidade.add(lojaMinhaEquipeDao.selecioneCidade());
					lCidade.addAll(lojaMinhaEquipeDao.selectCidade(bandeira.getCodBandeira(), uf.getCodUf()));

					mAdapterCidade.notifyDataSetChanged();
				}
			}
		} catch (Exception ex) {
			LogTrace.logCatch(this, this.getClass(), ex, true);
		} finally {
			SqliteDataBaseHelper.closeDB(db);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.fabpesquisar) {
				// Validation runs in the order bandeira, UF, city, and the first failure stops the
				// rest. The search starts only when all three pass.
				if (Util.validaSpinnerLojas(spnBandeira, this, "Bandeira")) {
					if (Util.validaSpinnerLojas(spnUf, this, "Uf")) {
						if (Util.validaSpinnerLojas(spnCidade, this, "Cidade")) {
							LojasMinhaEquipeRegiao bandeira = (LojasMinhaEquipeRegiao) spnBandeira.getSelectedItem();
							LojasMinhaEquipeRegiao uf = (LojasMinhaEquipeRegiao) spnUf.getSelectedItem();
							LojasMinhaEquipeRegiao cidade = (LojasMinhaEquipeRegiao) spnCidade.getSelectedItem();

							// The promoter code is read again from MinhaEquipe at search time
							// rather than kept from onCreate.
							MinhaEquipe minhaEquipe = new MinhaEquipe().init(this);

							TaskBuscarLojaMinhaEquipe taskBuscarMinhaEquipe = new TaskBuscarLojaMinhaEquipe(this);
							// Parameters go in the order promoter, bandeira, UF, city. Clicks on
							// fabincluir reach this method too but match no branch here.
							taskBuscarMinhaEquipe.execute(minhaEquipe.getCodPromotor(), bandeira.getCodBandeira(), uf.getCodUf(), cidade.getCodCidade());

						}
					}

				}
			}
		} catch (Exception ex) {
			LogTrace.logCatch(this, this.getClass(), ex, true);
		}
	}

	/**
	 * Receives the store confirmed in FragmentoDialogMinhaEquipeIncluirLoja and flags it through
	 * Task by its store code.
	 */
	@Override
	public void onFinishUserDialog(LojasMinhaEquipe loja) {
		Task taskIncluir = new Task(this);
		taskIncluir.execute(loja.getCodLoja());
	}

	/**
	 * Runs on a background thread and changes items of the shared mLista without touching the
	 * database, then reports to the OnCallBack it was created with.
	 */
	public class Task extends AsyncTask<Integer, Void, Boolean> {

		String mMensagem = "";
		Context context = null;
		OnCallBack callBack;

		public Task(Context context) {
			this.context = context;
			// The context must implement OnCallBack; otherwise this cast throws when the Task is
			// built.
			this.callBack = (OnCallBack) context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				// Marca a loja escolhida com o status 2
				for (int i = 0; i < mLista.size(); i++) {
					if (params[0].equals(mLista.get(i).getCodLoja())) {
						mLista.get(i).setFlStatus(2);
					}
				}
				return true;
			} catch (Exception ex) {
				// On failure the logged message is kept for onPostExecute, which passes it to
				// onRetorno along with false.
				mMensagem = LogTrace.logCatch(this.context, this.context.getClass(), ex, false);
				return false;
			} finally {
				SqliteDataBaseHelper.closeDB(db);
			}
		}

		@Override
		protected void onPostExecute(Boolean isSucesso) {
			super.onPostExecute(isSucesso);
			// Runs on the UI thread, so the list refresh that onRetorno triggers happens safely
			// after the background changes.
			hideLoading();
			this.callBack.onRetorno(isSucesso, this.mMensagem);
		}
	}

	/**
	 * Message path of the search. It empties the list, hides the "not found" text and shows the
	 * message in an alert titled with R.string.atencao.
	 */
	@Override
	public void onRetornoBuscar(boolean success, String mensagem) {
		if (mLista != null) {
			mLista.clear();
		}
		mAdapter.notifyDataSetChanged();
		if (txtNotFound != null) {
			txtNotFound.setVisibility(View.GONE);
		}
		Alerta.show(this, getResources().getString(R.string.atencao), mensagem);
	}

	@Override
	public void onRetornoBuscar(ArrayList<LojasMinhaEquipe> listLojas) {
		try {
			if (mLista != null) {
				mLista.clear();
			}
			// Replaces the contents rather than the list object, keeping the adapter bound. For
			// example, an empty result leaves "not found" visible, and three stores hide it.
			mLista.addAll(listLojas);

			txtNotFound.setVisibility(View.VISIBLE);
			if (!listLojas.isEmpty()) {
				txtNotFound.setVisibility(View.GONE);
			}

			mAdapter.notifyDataSetChanged();

		} catch (Exception ex) {
			LogTrace.logCatch(this, this.getClass(), ex, true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false before super.onKeyDown skips the superclass's default back-key handling,
		// so the toolbar's up action is the way out shown here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
